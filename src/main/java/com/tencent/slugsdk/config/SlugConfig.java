/*
 * Keeps the SDK's settings in one lazily created shared instance, filled from three sources: a
 * JSON parameter string passed to loadParam, a JSON file on local storage, and checks for two
 * installed packages. initSlugConfig must run before anything that reads the file through the
 * instance. It stores the Context, restores the persisted fields, and then overwrites the two
 * installed flags with fresh checks. saveSharedConfig writes a snapshot of the persisted fields
 * back to the same file, while setInit and hasInit read or change only the init marker there. The
 * static getProcessValue methods read a single typed key straight from the file and return a
 * default when it is missing.
 */
package com.tencent.slugsdk.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.slugsdk.SlugWebParam;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import org.json.JSONObject;

/**
 * Parameter-derived fields such as app ids, callback names and the video keys are held only in
 * memory and must be set again through loadParam or the setters in each process.
 */
public class SlugConfig {

	public static final String BROADCAST_LOCAL_ACTION = "broadcast.local.action";

	// 登录回调的className，methodName
	private String className;
	private String methodName;
	public int clientType;
	/**
	 * Static, so loadParam changes it for every reader of the class, not only for the shared
	 * instance.
	 */
	public static boolean isLayoutFullScreen = true;
	public static boolean isTest = false;

	// SDK版本号
	public static final String SDK_VERSION = "3.5.0.1.3";
	public static final boolean USE_VIDEO_SDK = true;

	private static final String TAG = "SlugConfig";
	public static final String CONFIG_URL = "https://app.ingame.qq.com/mini_program/api/v1/preload";

	// 本地存储文件名
	public static final String LOCALCONFIGJSON_NAME = "slugsdkconfig.json";

	public static final String LOCALCACHEDIR_NAME = "/ingameOfflinePackage";

	// config get/save 的key值
	private static final String COMMUNITYOFFLINECACHECORE = "CommunityOfflineCacheCore";
	private static final String KEY_ENABLECACHE = "enableCache";
	private static final String KEY_ENABLEREPORT = "enableReport";
	private static final String KEY_NEWVERSION = "newVersion";
	private static final String KEY_MAXAGE = "maxAge";
	private static final String KEY_OPENID = "openId";
	private static final String KEY_LOGINPLATFORMTYPE = "loginPlatformType";
	private static final String KEY_GAMEID = "gameId";
	private static final String KEY_WXINSTALLED = "wxInstalled";
	private static final String KEY_QQINSTALLED = "qqInstalled";
	private static final String KEY_CONFIGDOWNLOADPARSESUCCESS = "configDownLoadParseSuccess";
	private static final String KEY_PAGEROUTE = "pageRoute";
	private static final String KEY_HAS_INIT = "hasInit";

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed object
	 * to other threads.
	 */
	private static volatile SlugConfig instance = null;

	/**
	 * The first null check avoids locking once the instance exists. The second check, inside the
	 * lock, stops two threads that both saw null from each creating an instance.
	 */
	public static SlugConfig getInstance() {
		if (instance == null) {
			SlugLog.i(TAG, "getInstance: null");
			synchronized (SlugConfig.class) {
				if (instance == null) {
					instance = new SlugConfig();
				}
			}
		}
		return instance;
	}

	// 背景颜色
	private int backgroundColor = SlugUtil.HextoColor("#FFFFFFFF");
	// 屏幕方向
	private int defaultOrientation = 1;

	// gameId
	private String gameId = "";

	// 上下文
	private Context ctx;

	/**
	 * Set only through setCallType; nothing in this class reads or persists it.
	 */
	private int callType;

	// QQ平台appId
	private String qqAppId;

	// 微信平台appId
	private String wxAppId;

	private String videoAppKey;

	private int videoPlatForm;

	private String videoStdFrom;

	private String bliAppKey;

	private String bliAppSecret;

	// openId
	private String openId = "";

	// 登录平台类型
	private int loginPlatformType = 0;

	// 是否安装微信
	private boolean wxInstalled = false;

	// 是否安装QQ
	private boolean qqInstalled = false;

	// 是否启用缓存
	private boolean enableCache = false;

	// 是否启用上报
	private boolean enableReport = false;

	// 是否为新版本SDK
	private boolean isNewVersion = true;

	// 资源最大有效期，默认为0
	private int preloadMaxAge = 0;

	// 配置文件下载解析是否成功
	private boolean configDownLoadParseSuccess = false;

	// 页面路由表
	private JSONObject pageRoute = null;

	/**
	 * The Context must be stored first, because loadSharedConfig reads the file through it.
	 * initAppInfo runs after the load, so the live package checks replace any installed flags
	 * restored from the file. Those new flags are not written back until saveSharedConfig is
	 * called.
	 */
	public void initSlugConfig(Context context) {
		this.ctx = context;

		// 读取本地配置
		loadSharedConfig();

		// 初始化配置
		initAppInfo();
	}

	/**
	 * Replaces only the parameter-derived fields and leaves the persisted ones untouched. The
	 * background color changes only when the parameter carries a non-empty value; otherwise the
	 * earlier or default color stays.
	 */
	public void loadParam(String param) {
		SlugWebParam webParam = SlugWebParam.jsonToParam(param);
		SlugLog.i(TAG, "initSlugConfig param :" + webParam.toString());
		qqAppId = webParam.qqAppId;
		wxAppId = webParam.wxAppId;
		defaultOrientation = webParam.supportedOrientations;
		className = webParam.className;
		methodName = webParam.methodName;
		isLayoutFullScreen=webParam.isLayoutFullScreen;

		if (SlugUtil.strNotEmpty(webParam.webViewBackground)) {
			backgroundColor = SlugUtil.HextoColor(webParam.webViewBackground);
		}

		SlugLog.i(TAG, "set video params");
		videoAppKey = webParam.videoKey;
		videoStdFrom = webParam.videoStdFrom;
		// An absent platform keeps 0; a value that is not a number throws to the caller.
		videoPlatForm = SlugUtil.strIsEmpty(webParam.videoPlatForm) ? 0 : Integer.parseInt(webParam.videoPlatForm);

		bliAppKey = webParam.bliAppKey;
		bliAppSecret = webParam.bliAppSecret;
	}

	public int getDefaultOrientation() {
		return defaultOrientation;
	}

	public String getQqAppId() {
		return qqAppId;
	}

	public String getWxAppId() {
		return wxAppId;
	}

	public String getMethodName() {
		return methodName;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * When the in-memory id is empty, the value comes from the file but is not stored in the
	 * field, so each such call rereads the file. If neither source has an id, the result is an
	 * empty string.
	 */
	public String getGameId() {
		SlugLog.i(TAG, "start getGameId");
		try {
			// 内存中为空时从本地配置文件读取
			if (SlugUtil.strIsEmpty(gameId)) {
				return getProcessValueStr(ctx, KEY_GAMEID);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return gameId;
	}

	public Context getContext() {
		return ctx;
	}

	/***
	 * 保存配置
	 */
	public void saveSharedConfig() {
		SlugLog.i(TAG, "begin saveSharedConfig");
		try {
			SlugLog.i(TAG, "start write local config");
			JSONObject config = new JSONObject();
			config.put(KEY_CONFIGDOWNLOADPARSESUCCESS, configDownLoadParseSuccess);
			config.put(KEY_ENABLECACHE, enableCache);
			config.put(KEY_ENABLEREPORT, enableReport);
			config.put(KEY_NEWVERSION, isNewVersion);
			config.put(KEY_MAXAGE, preloadMaxAge);
			config.put(KEY_OPENID, openId);
			config.put(KEY_LOGINPLATFORMTYPE, loginPlatformType);
			config.put(KEY_WXINSTALLED, wxInstalled);
			config.put(KEY_QQINSTALLED, qqInstalled);
			config.put(KEY_GAMEID, gameId);
			// With the Android JSON library, putting a null value removes the key. An unset route
			// is therefore left out of the file, and a later load keeps pageRoute null.
			config.put(KEY_PAGEROUTE, pageRoute);
			config.put(KEY_HAS_INIT, true);
			String localConfig = config.toString();
			SlugLog.i(TAG, "save local config:" + localConfig);
			SlugUtil.writeLocalFile(ctx, LOCALCONFIGJSON_NAME, localConfig);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		// Appends the shared instance's string form to the log line.
		SlugLog.i(TAG, "end saveSharedConfig " + getInstance());
	}

	/***
	 * 读取本地配置
	 */
	private void loadSharedConfig() {
		SlugLog.i(TAG, "begin loadSharedConfig");
		try {
			SlugLog.i(TAG, "start load local config");
			String localConfig = SlugUtil.readLocalFile(ctx, LOCALCONFIGJSON_NAME);
			if (SlugUtil.strNotEmpty(localConfig)) {
				try {
					SlugLog.i(TAG, "localConfig:" + localConfig);
					JSONObject jsonConfig = new JSONObject(localConfig);
					if (jsonConfig.has(KEY_CONFIGDOWNLOADPARSESUCCESS))
						configDownLoadParseSuccess = jsonConfig.getBoolean(KEY_CONFIGDOWNLOADPARSESUCCESS);
					if (jsonConfig.has(KEY_ENABLECACHE))
						enableCache = jsonConfig.getBoolean(KEY_ENABLECACHE);
					if (jsonConfig.has(KEY_ENABLEREPORT))
						enableReport = jsonConfig.getBoolean(KEY_ENABLEREPORT);
					if (jsonConfig.has(KEY_NEWVERSION))
						isNewVersion = jsonConfig.getBoolean(KEY_NEWVERSION);
					if (jsonConfig.has(KEY_MAXAGE))
						preloadMaxAge = jsonConfig.getInt(KEY_MAXAGE);
					if (jsonConfig.has(KEY_OPENID))
						openId = jsonConfig.getString(KEY_OPENID);
					if (jsonConfig.has(KEY_LOGINPLATFORMTYPE)) {
						loginPlatformType = jsonConfig.getInt(KEY_LOGINPLATFORMTYPE);
					}
					if (jsonConfig.has(KEY_WXINSTALLED))
						wxInstalled = jsonConfig.getBoolean(KEY_WXINSTALLED);
					if (jsonConfig.has(KEY_QQINSTALLED))
						qqInstalled = jsonConfig.getBoolean(KEY_QQINSTALLED);
					if (jsonConfig.has(KEY_GAMEID))
						gameId = jsonConfig.getString(KEY_GAMEID);
					if (jsonConfig.has(KEY_PAGEROUTE))
						pageRoute = jsonConfig.getJSONObject(KEY_PAGEROUTE);
				} catch (Exception e) {
					SlugLog.e(TAG, "jsonConfig get field error:" + e.getMessage());
				}
			} else {
				SlugLog.i(TAG, "localConfig is null");
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

		SlugLog.i(TAG, "end loadSharedConfig");
	}

	public String getClassName() {
		return className;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		try {
			SlugLog.i(TAG, "start callType");
			this.callType = callType;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	public boolean isWxInstalled() {
		return wxInstalled;
	}

	public boolean isQqInstalled() {
		return qqInstalled;
	}

	public boolean isEnableCache() {
		return enableCache;
	}

	public boolean isEnableReport() {
		return enableReport;
	}

	public boolean isNewVersionSDK() {
		return isNewVersion;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public int getLoginPlatformType() {
		SlugLog.i(TAG, "getLoginPlatformType:" + loginPlatformType);
		return loginPlatformType;
	}

	public void setLoginPlatformType(int loginPlatformType) {
		this.loginPlatformType = loginPlatformType;
	}

	public void setEnableCache(boolean enableCache) {
		this.enableCache = enableCache;
	}

	public void setEnableReport(boolean enableReport) {
		this.enableReport = enableReport;
	}

	public void setIsNewVersion(boolean isNewVersion) {
		this.isNewVersion = isNewVersion;
	}

	public void setQqInstalled(boolean qqInstalled) {
		this.qqInstalled = qqInstalled;
	}

	public void setWxInstalled(boolean wxInstalled) {
		this.wxInstalled = wxInstalled;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setMethodName(String methodName) {
		try {
			SlugLog.i(TAG, "start methodName");
			this.methodName = methodName;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	public void setQqAppId(String qqAppId) {
		this.qqAppId = qqAppId;
	}

	public void setWxAppId(String wxAppId) {
		this.wxAppId = wxAppId;
	}

	public void setDefaultOrientation(int defaultOrientation) {
		this.defaultOrientation = defaultOrientation;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getVideoKey() {
		return videoAppKey;
	}

	public void setVideoKey(String videoKey) {
		this.videoAppKey = videoKey;
	}

	public String getVideoStdForm() {
		return videoStdFrom;
	}

	public void setVideoStdForm(String videoStdForm) {
		this.videoStdFrom = videoStdForm;
	}

	public int getVideoPlatForm() {
		return videoPlatForm;
	}

	public void setVideoPlatForm(int videoPlatForm) {
		this.videoPlatForm = videoPlatForm;
	}

	public String getBliAppKey() {
		return bliAppKey;
	}

	public void setBliAppKey(String bliAppKey) {
		this.bliAppKey = bliAppKey;
	}

	public String getBliAppSecret() {
		return bliAppSecret;
	}

	public void setBliAppSecret(String bliAppSecret) {
		this.bliAppSecret = bliAppSecret;
	}

	public int getPreloadMaxAge() {
		return preloadMaxAge;
	}

	public void setPreloadMaxAge(int maxAge) {
		this.preloadMaxAge = maxAge;
	}

	/*** 获取SDK版本 */
	public String getSdkVersion() {
		return SDK_VERSION;
	}

	public void setConfigDownLoadSuccess(boolean success) {
		configDownLoadParseSuccess = success;
	}

	public boolean getConfigDownloadParseSuccess() {
		return configDownLoadParseSuccess;
	}

	public JSONObject getPageRoute() {
		return pageRoute;
	}

	public void setPageRoute(JSONObject pageRoute) {
		this.pageRoute = pageRoute;
	}

	/**
	 * Missing keys default to false, except newVersion, which defaults to true to match the
	 * field's default. An empty or null key returns false at once. Only a real JSON boolean is
	 * accepted; a string "true" falls through to the default.
	 */
	public static boolean getProcessValueBool(Context context, String key) {
		boolean value = false;
		try {
			// newVersion 在本地配置缺失时默认为 true
			if (key != null && key.equals(KEY_NEWVERSION)) {
				value = true;
			}
			SlugLog.i(TAG, "start getProcessValueBool, field:" + key);
			if (SlugUtil.strIsEmpty(key))
				return false;
			String localConfig = SlugUtil.readLocalFile(context, LOCALCONFIGJSON_NAME);
			if (SlugUtil.strNotEmpty(localConfig)) {
				try {
					SlugLog.i(TAG, "localConfig:" + localConfig);
					JSONObject jsonConfig = new JSONObject(localConfig);
					// The instanceof check rejects wrongly typed values quietly instead of letting
					// getBoolean coerce them.
					if (jsonConfig.has(key) && jsonConfig.get(key) instanceof Boolean) {
						value = jsonConfig.getBoolean(key);
					} else {
						SlugLog.i(TAG, "getProcessValueBool " + key + " not exist or value is not Integer");
					}
				} catch (Exception e) {
					SlugLog.e(TAG, "jsonConfig get field error:" + e.getMessage());
				}
			} else {
				SlugLog.i(TAG, "getProcessValueBool localconfig not exist");
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return value;
	}

	/**
	 * Accepts a value only if the parser produced an Integer. A stored 3.0, or a number too large
	 * for an int, is rejected, and the method returns 0. A missing file, missing key or parse
	 * failure also yields 0.
	 */
	public static int getProcessValueInt(Context context, String key) {
		int value = 0;
		try {
			SlugLog.i(TAG, "start getProcessValueInt, field:" + key);
			if (SlugUtil.strIsEmpty(key))
				return 0;
			String localConfig = SlugUtil.readLocalFile(context, LOCALCONFIGJSON_NAME);
			if (SlugUtil.strNotEmpty(localConfig)) {
				try {
					SlugLog.i(TAG, "localConfig:" + localConfig);
					JSONObject jsonConfig = new JSONObject(localConfig);
					if (jsonConfig.has(key) && jsonConfig.get(key) instanceof Integer) {
						value = jsonConfig.getInt(key);
					} else {
						SlugLog.i(TAG, "getProcessValueInt " + key + " not exist or value is not Integer");
					}
				} catch (Exception e) {
					SlugLog.e(TAG, "jsonConfig get field error:" + e.getMessage());
				}
			} else {
				SlugLog.i(TAG, "getProcessValueInt localconfig not exist");
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return value;
	}

	/**
	 * Returns an empty string for an empty key, a missing file or key, or a value that is not a
	 * JSON string. For example, a numeric gameId gives "" rather than its text.
	 */
	public static String getProcessValueStr(Context context, String key) {
		String value = "";
		try {
			SlugLog.i(TAG, "start getProcessValueStr, field:" + key);
			if (SlugUtil.strIsEmpty(key))
				return "";
			String localConfig = SlugUtil.readLocalFile(context, LOCALCONFIGJSON_NAME);
			if (SlugUtil.strNotEmpty(localConfig)) {
				try {
					SlugLog.i(TAG, "localConfig:" + localConfig);
					JSONObject jsonConfig = new JSONObject(localConfig);
					if (jsonConfig.has(key) && jsonConfig.get(key) instanceof String) {
						value = jsonConfig.getString(key);
					} else {
						SlugLog.i(TAG, "getProcessValueStr " + key + " not exist or value is not Integer");
					}
				} catch (Exception e) {
					SlugLog.e(TAG, "jsonConfig get field error:" + e.getMessage());
				}
			} else {
				SlugLog.i(TAG, "getProcessValueStr localconfig not exist");
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return value;
	}

	/**
	 * Read-modify-write that keeps every other key in the file. If the existing text cannot be
	 * parsed, the method starts from an empty object, and the file is replaced by one containing
	 * only the init marker.
	 */
	public void setInit(Context context, boolean init) {
		SlugLog.i(TAG, "begin setInit");
		try {
			String localConfig = SlugUtil.readLocalFile(context, LOCALCONFIGJSON_NAME);
			JSONObject jsonConfig = new JSONObject();
			if (SlugUtil.strNotEmpty(localConfig)) {
				try {
					jsonConfig = new JSONObject(localConfig);

				} catch (Exception e) {
					SlugLog.e(TAG, "setInit jsonConfig get field error:" + e.getMessage());
				}
			}

			// putOpt skips only null values, so a boolean argument is always stored.
			jsonConfig.putOpt(KEY_HAS_INIT, init);
			String localSaveString = jsonConfig.toString();
			SlugLog.i(TAG, "setInit save local config:" + localSaveString);
			SlugUtil.writeLocalFile(context, LOCALCONFIGJSON_NAME, localSaveString);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		SlugLog.i(TAG, "end setInit");
	}

	/**
	 * Returns true only when the file parses and its init marker converts to true. A missing file,
	 * missing key or parse error gives false. getBoolean here also accepts the string "true",
	 * unlike getProcessValueBool.
	 */
	public boolean hasInit(Context context) {
		SlugLog.i(TAG, "begin hasInit");

		try {
			String localConfig = SlugUtil.readLocalFile(context, LOCALCONFIGJSON_NAME);
			SlugLog.i(TAG,"hasInit localConfig:"+localConfig);
			if (SlugUtil.strNotEmpty(localConfig)) {
				try {
					JSONObject jsonConfig = new JSONObject(localConfig);
					if (jsonConfig.has(KEY_HAS_INIT)) {
						// Returning here skips the closing log line, which appears only on the
						// false paths.
						return jsonConfig.getBoolean(KEY_HAS_INIT);
					}
				} catch (Exception e) {
					SlugLog.e(TAG, "hasInit jsonConfig get field error:" + e.getMessage());
				}
			} else {
				SlugLog.i(TAG, "hasInit is null");
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		SlugLog.i(TAG, "end hasInit");
		return false;
	}

	/**
	 * Refreshes the in-memory route table from the file as a side effect. If the file or key is
	 * missing, or the value is not an object, the current in-memory table is returned, which may
	 * be null.
	 */
	public JSONObject getPageRouteFromLocalFile(Context context) {
		SlugLog.i(TAG, "begin getPageRoute");

		try {
			SlugLog.i(TAG, "getPageRoute start load local config");
			String localConfig = SlugUtil.readLocalFile(context, LOCALCONFIGJSON_NAME);
			if (SlugUtil.strNotEmpty(localConfig)) {
				try {
					SlugLog.i(TAG, "getPageRoute localConfig:" + localConfig);
					JSONObject jsonConfig = new JSONObject(localConfig);
					if (jsonConfig.has(KEY_PAGEROUTE))
						pageRoute = jsonConfig.getJSONObject(KEY_PAGEROUTE);
				} catch (Exception e) {
					SlugLog.e(TAG, "getPageRoute jsonConfig get field error:" + e.getMessage());
				}
			} else {
				SlugLog.i(TAG, "getPageRoute is null");
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

		SlugLog.i(TAG, "end getPageRoute");

		return pageRoute;
	}


	/***初始化app相关信息*/
	private void initAppInfo() {
		SlugLog.i(TAG, "begin initAppInfo");
		try {
			// 检查微信是否安装，默认false，检查失败时保持false
			boolean wxInstalledValue = false;
			try {
				PackageInfo pi = ctx.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				wxInstalledValue = pi != null;
				SlugLog.i(TAG, "wxInstalled:" + wxInstalledValue);
			} catch (PackageManager.NameNotFoundException e) {
				SlugLog.e(TAG, "NameNotFoundException:" + e.getMessage());
			} catch (Exception e) {
				SlugLog.e(TAG, e);
			}
			setWxInstalled(wxInstalledValue);

			// 检查QQ是否安装，默认false，检查失败时保持false
			boolean qqInstalledValue = false;
			try {
				PackageInfo pi = ctx.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
				qqInstalledValue = pi != null;
				SlugLog.i(TAG, "qqInstalled:" + qqInstalledValue);
			} catch (PackageManager.NameNotFoundException e) {
				SlugLog.e(TAG, "NameNotFoundException:" + e.getMessage());
			} catch (Exception e) {
				SlugLog.e(TAG, e);
			}
			setQqInstalled(qqInstalledValue);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

		SlugLog.i(TAG, "end initAppInfo");
	}
}
