/*
 * Holds constants shared across the SDK: preference file and key names, base URLs and request
 * paths, paired error codes and messages, broadcast actions and a request code. SdkfixHelper and
 * Utils both use SP_SDK, together with SP_ARGS_CUR_ACTIVE_PATCH and SP_ARGS_SYSTEM_MODEL, so those
 * keys share one preferences file.
 */
package com.tencent.grobot.api.common;

public class Const {
    /**
     * Passed as the module id when SdkfixHelper.init builds its SdkInfo.
     */
    public static final String ID_MODULE_XIAOYUE = "GRobotSDK";

    public static final String PLATFORM_NAME_FOR_LOG_CONFIG = "Android";
    /****************************NB********************************/
    public static final String DIR_DATA     = "grobot";
    /**
     * These directory names are single segments with no slashes.
     */
    public static final String DIR_PRELOAD  = "preload";
    public static final String DIR_LOG      = "log";
    public static final String DIR_FONT     = "font";

    /**
     * Same text as BuildConfig.VERSION_NAME but a separate literal, so updating one does not
     * change the other; SdkfixHelper reports FULL_VERSION_NAME instead.
     */
    public static final String VERSION = "5.2.0";

    /****************************本地参数********************************/
    public static final String SP_SDK = "settings_grobot";
    /**
     * Names a different preferences file from SP_SDK, so a key stored through one is not visible
     * through the other.
     */
    public static final String PREFERENCE_NAME                     = "sharepefs_nb";
    public static final String SP_ARGS_IS_NOTCH                   = "is_notch";
    public static final String SP_ARGS_NOTCH_SIZE                 = "notch_size";
    public static final String SP_ARGS_RUNNING_SYSTEM             = "running_system";
    public static final String SP_ARGS_DEVICE_ID                  = "device_id";
    public static final String SP_ARGS_SYSTEM_VERSION             = "system_version";
    public static final String SP_ARGS_SYSTEM_MODEL               = "system_model";
    public static final String SP_ARGS_DEVICE_BRAND               = "device_brand";
    /**
     * Holds the patch directory that applyHotfix writes and that SdkfixHelper.init reads or
     * removes.
     */
    public static final String SP_ARGS_CUR_ACTIVE_PATCH           = "cur_active_patch_path";

    public static final String SP_LAST_PARAM_ENABLE_CONSOLE_LOG    = "grobot_last_param_enable_console_log";
    public static final String SP_ARGS_LAST_FETCH_LOG_CONFIG_TIME  = "last_fetch_log_config_time";

    /**
     * These four keys end in an underscore, unlike the other keys here.
     */
    public static final String SP_ARGS_DEFAULT_URL_MODULE  = "default_url_module_";
    public static final String SP_ARGS_DEFAULT_MD5_MODULE  = "default_md5_module_";
    public static final String SP_ARGS_URL_MODULE          = "url_module_";
    public static final String SP_ARGS_MD5_MODULE          = "md5_module_";
    public static final String SP_ARGS_FONT                = "grobot_extra_font_";
    public static final String SP_ARGS_FONT_SET            = "grobot_extra_fonts";
    public static final String SP_ARGS_CHECK_SECURITY      = "check_security";

    /****************************服务端参数********************************/
    public static final String URL_BASE       = "https://sdk.vendor.example";
    public static final String URL_BASE_TEST  = "https://testsdk.vendor.example";

    // Get the download address of nb
    public static final String URL_PATH_UPDATER_V1 = "/native/pack/url";
    /**
     * The request paths begin with a slash, while the base URLs above have no trailing slash.
     */
    public static final String URL_PATH_UPDATER_V2 = "/native/pack/nburl";
    public static final String URL_REPORT_UPDATER  = "/native/sdk/log/report";

    public static final String URL_MODULE_LOCAL = "https://localhost?mid=xiaoyue";


    /********************* Error code area******************************************/
    public static final int    ERROR_CODE_NB_EMPTY_MODULE = 1102;
    /**
     * Codes and messages come in pairs that share a name suffix; for example,
     * ERROR_CODE_NB_FETCH_FAILED (1103) goes with ERROR_MSG_NB_FETCH_FAILED.
     */
    public static final String ERROR_MSG_NB_EMPTY_MODULE = "moduleId/moduleName is empty";

    public static final int    ERROR_CODE_NB_FETCH_FAILED = 1103;
    public static final String ERROR_MSG_NB_FETCH_FAILED = "fetch url failed";

    public static final int    ERROR_CODE_NB_DOWNLOAD_FAILED = 1104;
    public static final String ERROR_MSG_NB_DOWNLOAD_FAILED = "fetch url parse respone";

    public static final int    ERROR_CODE_NB_INIT_FAILED = 1105;
    public static final String ERROR_MSG_NB_INIT_FAILED = "sdk init failed";

    public static final int    ERROR_CODE_NB_NO_VIEW = 1201;
    public static final String ERROR_MSG_NB_NO_VIEW = "NBView not exist";

    /**
     * URL types are strings, not ints, so they must be compared with equals.
     */
    public static final String URL_TYPE_DOWNLOADURL = "1";
    public static final String URL_TYPE_WEBURL      = "2";

    public static final String BROADCAST_ACTION_CLOSE                = "com.tencent.grobot.internal.action_close";
    /**
     * Same value as the platform's Intent.ACTION_CONFIGURATION_CHANGED, unlike the SDK-specific
     * close action above it.
     */
    public static final String BROADCAST_ACTION_CONFIGURATION_CHANGE = "android.intent.action.CONFIGURATION_CHANGED";

    public static final String pubKeyStr  = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGpFRfh2wg2khc5D6Ae725MGHvIlhjMpCouGHB0Aeqou23P4IV9zHeRDh1Oa7J3vwpo+L+F/F88+iNXzsB7LIZHhziXqRvnMSFqtYnYwQrD4/GfIelTPAOoZpBJJr8Y7u9J+zB/BDGcoR4XlCm3YuqFOrgXjXqUW8hcdRhpuaSkwIDAQAB";
    public static final String URL_SECURITY = "https://tool.vendor.example/v3/xiaoyue/sdk/setting/whitelist_v2";
    public static final int FALLBACK_H5_URL_OPEN_REQUEST_CODE = 10001;

    private Const() {
        // Throwing here, not just keeping the constructor private, means even reflective
        // construction fails.
        throw new UnsupportedOperationException("Can not create an object.");
    }
}
