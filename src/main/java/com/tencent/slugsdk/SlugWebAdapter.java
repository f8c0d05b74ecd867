/*
 * Routes a community page URL to one of three activities, and keeps the login and configuration
 * state that the routing needs. initSlugSDKConfig must run first: it parses the config JSON into
 * param, starts the config service and reads the open id and platform from whichever msdk login
 * API is present. It also asks a remote endpoint in the background whether to force the web view.
 * openIngameCommunityByUrl then adds login parameters to the URL, taken from setMSdkParam or from
 * reflective msdk encoding. It opens SlugHippyActivity when initHippy finds a usable local route,
 * SlugMiniProgramActivity when the host has no dot, and SlugWebActivity otherwise; all of this
 * state is static and shared by every caller.
 */
package com.tencent.slugsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.slugsdk.util.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class SlugWebAdapter {
    private static final String TAG = "SlugWebAdapter";
    /**
     * Null until initSlugSDKConfig receives a non-empty config, and set back to null by
     * closeSlugSDKProcess; openIngameCommunityByUrl refuses to open anything while it is null.
     */
    public static SlugWebParam param;
    /**
     * When non-empty, it is appended as is to the page URL, and msdkEncodeUrl is not called.
     */
    private static String msdkParam = "";
    /**
     * With the v3 API this is the raw platform int; with v5 it is 1 for channel "wechat" and 2 for
     * "qq", and any other channel keeps the earlier value.
     */
    private static int  loginPlatform;
    private static String  loginOpenId = "";

    /**
     * Only ever set to true, by the background request in initSlugSDKConfig, and never reset;
     * opens that happen before the response arrives still consult local routes.
     */
    private static boolean isForceH5 = false;

    /**
     * 关闭slugService通过startService启动的独立进程
     */
    public static void closeSlugSDKProcess(Context activity) {
        try {
            SlugLog.i(TAG, "start closeSlugSDKProcess");
            // Clearing the parsed config makes openIngameCommunityByUrl return early until
            // initSlugSDKConfig runs again.
            param = null;
            SlugConfigService.closeServiceProcess(activity);
        }catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * 初始化hippy启动需要的参数
     * @param rawUrl 原始url
     * @param encodeUrl 拼接了msdk参数的url
     */
    private static boolean initHippy(Activity activity, String rawUrl, String encodeUrl, Intent intent) {
        // Returns true only when a route matches, its enableHippy is "1" and both the vendor and
        // index files exist locally; only then does the intent get loadType, vendorUrl, indexUrl
        // and a JSON map with url and an optional pageBackgroundColor. Any other outcome,
        // including a parse error or a missing key, returns false and the caller falls back to the
        // mini program or web view.
        try {
            SlugLog.i(TAG, "start get route");
            // A null route table means no local routes are known, so the method ends up returning
            // false.
            JSONObject pageRoute = SlugConfig.getInstance().getPageRouteFromLocalFile(activity);
            if (pageRoute != null) {
                SlugLog.i(TAG, "PageRoute:" + pageRoute);
                JSONObject routeInfo = null;
                Iterator<String> it = pageRoute.keys();
                // The requested URL is split once into path and query, so that each route key can
                // be compared by path first.
                String rawUrlPath = rawUrl;
                String rawUrlParams = "";
                int index = rawUrl.indexOf("?");
                if (index != -1) {
                    rawUrlPath = rawUrl.substring(0, index);
                    rawUrlParams = rawUrl.substring(index + 1);
                }
                while (it.hasNext()) {
                    String keyPageUrl = it.next();
                    String routePath = keyPageUrl;
                    String routeParams = "";
                    index = keyPageUrl.indexOf("?");
                    if (index != -1) {
                        routePath = keyPageUrl.substring(0, index);
                        routeParams = keyPageUrl.substring(index + 1);
                    }
                    // A key without a query matches on path alone, but the search continues so
                    // that a later key whose parameters match can replace it; a matching key with
                    // a query ends the search at once.
                    if (rawUrlPath.equals(routePath)) {
                        if (index == -1) {
                            SlugLog.i(TAG, "no params keyPageUrl is " + keyPageUrl);
                            routeInfo = pageRoute.getJSONObject(keyPageUrl);
                            continue;
                        }

                        String[] rawUrlParamArr = rawUrlParams.split("&");
                        String[] keyPageUrlArr = routeParams.split("&");

                        // Every route parameter must appear in the request, in any order, and
                        // extra request parameters are allowed; e.g. the request query "x=1&y=2"
                        // matches the key query "y=2" but not "z=3".
                        if (Arrays.asList(rawUrlParamArr).containsAll(Arrays.asList(keyPageUrlArr))) {
                            routeInfo = pageRoute.getJSONObject(keyPageUrl);
                            break;
                        }
                    }
                }
                if (routeInfo != null) {
                    SlugLog.i(TAG, "curRouteInfo:" + routeInfo);
                    // getString throws when enableHippy is absent, which lands in the catch and
                    // yields false; a value other than "1" also falls through to false.
                    String enableHippy = routeInfo.getString("enableHippy");
                    if (SlugUtil.strNotEmpty(enableHippy) && enableHippy.equals("1")) {
                        JSONObject hippyPage = routeInfo.getJSONObject("hippyPage");
                        String vendor = hippyPage.getString("vendor");
                        String indexUrl = hippyPage.getString("index");
                        String pageBackgroundColor = routeInfo.optString("pageBackgroundColor");
                        // Both bundle files must exist locally; if either is missing, the method
                        // returns false and nothing is put in the intent.
                        if (SlugUtil.hasMd5PathLocalFile(activity, vendor) && SlugUtil.hasMd5PathLocalFile(activity, indexUrl)) {
                            intent.putExtra("loadType", "local");
                            intent.putExtra("vendorUrl", vendor);
                            intent.putExtra("indexUrl", indexUrl);
                            JSONObject map  = new JSONObject();
                            if (SlugUtil.strNotEmpty(pageBackgroundColor)) {
                                map.put("pageBackgroundColor", pageBackgroundColor);
                            }
                            map.put("url", encodeUrl);
                            intent.putExtra("map", map.toString());
                            return true;
                        } else {
                            SlugLog.i(TAG, "vendor or index localFile is not exists");
                            return false;
                        }
                    }
                } else {
                    SlugLog.i(TAG, "curRouteInfo is null, use webview");
                }
            } else {
                SlugLog.i(TAG, "pageRoute is null");
            }
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
        return false;
    }
    /**
     * Fills loginOpenId and loginPlatform from whichever MSDK login API is loadable. The v3 classes
     * are probed first, and any exception falls back to v5. If both fail, the earlier values stay.
     */
    private static void initMSdkParam() {
        try {
            SlugLog.i(TAG, "get msdk info v3");
            String sdkClassName = "com.tencent.msdk.api.LoginRet";
            Class<?> msdkConfigClazz = Class.forName(sdkClassName);
            Object loginRet = msdkConfigClazz.newInstance();
            Class<?> wgPlatformClazz = Class.forName("com.tencent.msdk.api.WGPlatform");
            Method getLoginRecordMethod =  wgPlatformClazz.getDeclaredMethod("WGGetLoginRecord", msdkConfigClazz);
            getLoginRecordMethod.invoke(null, loginRet);
            String openid_key = "open_id";
            String platform_key = "platform";
            Field openIdField = msdkConfigClazz.getField(openid_key);
            Field platformField = msdkConfigClazz.getField(platform_key);
            loginOpenId = (String)openIdField.get(loginRet);
            SlugLog.i(TAG, "loginRet.open_id:" + loginOpenId);
            loginPlatform = (int)platformField.get(loginRet);
            SlugLog.i(TAG, "loginRet.platform:" + loginPlatform);
        } catch (Exception e) {
            try {
                SlugLog.i(TAG, "get msdk info v5");
                String sdkClassName = "com.tencent.gcloud.msdk.api.login.MSDKLogin";
                Class<?> msdkConfigClazz = Class.forName(sdkClassName);
                String getLoginRetMethodName = "getLoginRet";
                Method getLoginRetMethod = msdkConfigClazz.getDeclaredMethod(getLoginRetMethodName);
                // getLoginRet is invoked as a static method, and its fields are then read through
                // the MSDKLoginRet class.
                Object loginRet = getLoginRetMethod.invoke(null);
                Class<?> loginRetClazz =  Class.forName("com.tencent.gcloud.msdk.api.login.MSDKLoginRet");
                String openid_key = "openID";
                String platform_key = "channel";
                Field openIdField = loginRetClazz.getDeclaredField(openid_key);
                Field platformField = loginRetClazz.getDeclaredField(platform_key);
                loginOpenId = (String)openIdField.get(loginRet);
                SlugLog.i(TAG, "loginRet.openID:" + loginOpenId);
                String platform = (String)platformField.get(loginRet);
                SlugLog.i(TAG, "loginRet.channel:" + platform);
                // The channel is compared lower-cased. A null or unknown channel leaves
                // loginPlatform unchanged.
                if (platform != null) {
                    platform = platform.toLowerCase();
                    if (platform.equals("wechat")) {
                        loginPlatform = 1;
                    } else if(platform.equals("qq")) {
                        loginPlatform = 2;
                    } else {
                        SlugLog.i(TAG, "loginRet platform is " + platform);
                    }
                } else {
                    SlugLog.e(TAG, "loginRet.channel is null");
                }
                SlugLog.i(TAG, "loginRet.platform:" + loginPlatform);
            } catch (Exception er) {
                String msg = er.getMessage();
                SlugLog.e(TAG, msg);
            }
        }
    }

    /**
     * 初始化slugsdk service
     * @param param config的默认值
     */
    public static void initSlugSDKConfig(Context context, String param, int initFlag) {
        // An empty config returns before anything changes, so param keeps its previous value.
        try {
            SlugLog.i(TAG, "initSlugSDKConfig :" + initFlag);
            if (TextUtils.isEmpty(param)) {
                return;
            }
            SlugWebAdapter.param = SlugWebParam.jsonToParam(param);
            SlugConfigService.initService(context, param, initFlag);
            // Login info is read before the background task is queued; the task builds its URL
            // only when it runs, from whatever loginOpenId holds at that moment.
            initMSdkParam();
            // The request runs on a pool thread, so this method returns before isForceH5 can
            // change.
            ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    String url = "https://api.example/abtest/diversion?openid=" + loginOpenId + "&experiment_id=10000";
                    SlugUtil.requestGet(url, new SlugUtil.RequestCallback() {
                        @Override
                        public void failedCallback(String errorInfo) {
                            SlugLog.d(TAG, "failedCallback");
                        }

                        @Override
                        public void successCallback(InputStream inputStream) {
                            SlugLog.d(TAG, "successCallback");
                            InputStreamReader reader = null ;
                            BufferedReader bufferedReader = null ;
                            try {
                                reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                                bufferedReader = new BufferedReader(reader);
                                StringBuilder sb = new StringBuilder();
                                String line = null;
                                while ((line = bufferedReader.readLine()) != null) {
                                    sb.append(line);
                                }
                                String json = sb.toString();
                                SlugLog.d(TAG, "successCallback : " + json);
                                JSONObject objRet = new JSONObject(json) ;
                                int errCode = objRet.optInt("code", -1);
                                // Only a code of 0 together with a data object is acted on; a
                                // missing code defaults to -1, and a failed or malformed response
                                // leaves isForceH5 unchanged.
                                if (errCode == 0) {
                                    JSONObject data = objRet.optJSONObject("data");
                                    if (data != null) {
                                        String experiment_item_id = data.optString("experiment_item_id");
                                        if ("10001".equals(experiment_item_id)) {  // 强制H5打开游社
                                            isForceH5 = true;
                                        }
                                        SlugLog.d(TAG, "successCallback forceH5: " + isForceH5);
                                    }
                                }
                            } catch (Exception ex) {
                                SlugLog.e(TAG, ex);
                            } finally {
                                // Both readers are closed in separate try blocks, so a failure
                                // closing one is logged without skipping the other.
                                try {
                                    if (reader != null) {
                                        reader.close();
                                    }
                                } catch  (Exception ex) {
                                    SlugLog.e(TAG, ex);
                                }
                                try {
                                    if (bufferedReader != null) {
                                        bufferedReader.close();
                                    }
                                } catch  (Exception ex) {
                                    SlugLog.e(TAG, ex);
                                }
                            }
                        }

                        @Override
                        public String getParameter() {
                            return "";
                        }
                    });
                }
            });
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * msdk  WGPlatform-->WGGetEncodeUrl
     * @param url url
     */
    private static String msdkEncodeUrl(String url)
    {
        // Tries the v3 static WGGetEncodeUrl first and, on any exception, the v5 getEncodeUrl. A
        // null or empty result from both falls back to the unmodified url, so a non-empty input
        // always gives a non-empty result.
        String encodeUrl = null;
        try {
            SlugLog.i(TAG, "start msdk WGPlatform");
            String sdkClassName = "com.tencent.msdk.api.WGPlatform";
            Class<?> msdkConfigClazz = Class.forName(sdkClassName);
            String encodeUrlMethodName = "WGGetEncodeUrl";
            Method encodeUrlMethod = msdkConfigClazz.getDeclaredMethod(encodeUrlMethodName, String.class);
            encodeUrl = (String)encodeUrlMethod.invoke(null, url);
        } catch (Exception e) {
            try {
                SlugLog.i(TAG, "start msdk WGPlatform");
                String sdkClassName = "com.tencent.gcloud.msdk.api.webview.MSDKWebView";
                Class<?> msdkConfigClazz = Class.forName(sdkClassName);
                String encodeUrlMethodName = "getEncodeUrl";
                Method encodeUrlMethod = msdkConfigClazz.getDeclaredMethod(encodeUrlMethodName, String.class);
                encodeUrl = (String)encodeUrlMethod.invoke(null, url);
            } catch (Exception er) {
                String msg = er.getMessage();
                SlugLog.e(TAG, msg);
            }
        }
        if (TextUtils.isEmpty(encodeUrl))  {
            encodeUrl = url;
            SlugLog.e(TAG, "encodeUrl is null");
        }
        return encodeUrl;
    }
    /**
     * 打开游社主页
     * @param openUrl  openPage的url参数，会拼接msdk参数
     */
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    public static void openIngameCommunityByUrl(Activity activity, String openUrl) {
        try {
            SlugLog.i(TAG, "start openIngameCommunityByUrl");
            // Both share app ids must be present as well; otherwise nothing is opened.
            if (param == null || SlugUtil.strIsEmpty(openUrl)) {
                SlugLog.e(TAG, "no init or url is empty");
                return;
            }
            if (TextUtils.isEmpty(param.qqAppId) || TextUtils.isEmpty(param.wxAppId)) {
                SlugLog.e(TAG, "qqAppId or wxAppId is empty");
                return;
            }

            openUrl = openUrl.replace(":////", "://");
            SlugLog.i(TAG, "start openIngameCommunityByUrl url :" + openUrl);
            Intent intent = new Intent();
            String encodeUrl = "";
            if (TextUtils.isEmpty(msdkParam)) {
                encodeUrl = msdkEncodeUrl(openUrl);
            } else {
                String split = "?";
                if (openUrl.contains("?")) {
                    split = "&";
                }
                encodeUrl = openUrl + split;
                encodeUrl += msdkParam;
            }
            Uri uri = Uri.parse(encodeUrl);
            // Only the query of the encoded URL is passed on as login info; the route decision
            // below uses the unencoded URL.
            intent.putExtra("msdkLoginInfo", uri.getEncodedQuery());
            intent.putExtra("openid", loginOpenId);
            intent.putExtra("platform", loginPlatform);
            Uri rawUri = Uri.parse(openUrl);
            String authority = rawUri.getAuthority();
            boolean isMiniProgram = !authority.contains(".");
            boolean isUseHippy;
            // A forced web view also skips the local route lookup, which leaves only the mini
            // program or the web view.
            if (isForceH5) {
                isUseHippy = false;
            } else {
                isUseHippy = initHippy(activity, openUrl, encodeUrl, intent);
            }
            if (isUseHippy) {
                intent.setClass(activity, SlugHippyActivity.class);
                SlugLog.i(TAG, "use hippy open page");
            } else if (isMiniProgram) {
                // The mini program receives the original query, not the one with login parameters,
                // as its initial params.
                intent.putExtra("openPageInitParams", SlugUtil.strNotEmpty(rawUri.getEncodedQuery()) ? rawUri.getEncodedQuery() : "");
                intent.putExtra("url", encodeUrl);
                intent.setClass(activity, SlugMiniProgramActivity.class);
                SlugLog.i(TAG, "use miniProgram open page");
            } else {
                intent.putExtra("url", encodeUrl);
                intent.setClass(activity, SlugWebActivity.class);
                SlugLog.i(TAG, "use webview open page");
            }
            activity.startActivity(intent);
            // The slide animations are looked up by name in the host app's resources;
            // getIdentifier returns 0 when one of them is missing.
            if (isMiniProgram) {
                Resources res = activity.getResources();
                String packName = activity.getPackageName();
                int up = res.getIdentifier("slugsdk_translate_up", "anim", packName);
                int down = res.getIdentifier("slugsdk_translate_none", "anim", packName);
                activity.overridePendingTransition(up, down);
            }
            SlugLog.i(TAG, "end openIngameCommunityByUrl");
        } catch (Exception ex) {
            SlugLog.e(TAG, ex.getMessage());
        }
    }
    public static void setMSdkParam(String param){
        msdkParam = param;
    }
    /**
     * Overrides the open id read during init, and also changes the id used by a background request
     * that has not yet built its URL.
     */
    public static void setLoginRetOpenId(String openid) {
        SlugWebAdapter.loginOpenId = openid;
    }

}
