/*
 * Runs a background service that, when started with an intent, loads the caller's parameters into
 * the SlugConfig singleton and then, once per service instance, downloads a JSON config on a
 * worker thread and applies it. initService and closeServiceProcess each build an intent, and
 * startService delivers it to onStartCommand, which either kills the process or continues with
 * setup. The nested SlugLoadConfig retries the request and parses the reply into SlugConfig flags
 * and a page route, which it saves. When caching is enabled, it hands its thread pool to
 * SlugDowndoadCache. onCreate sets the static service and context fields that the later steps
 * read.
 */
package com.tencent.slugsdk.config;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.slugsdk.cache.SlugDowndoadCache;
import com.tencent.slugsdk.minprogram.MinProgramUtil;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SlugConfigService extends Service {

	/**
	 * Set in onCreate and read by the static stop methods; while it is still null, stopService
	 * does nothing.
	 */
	private static Service service;
	private static final String TAG = "SlugConfigService";
	/**
	 * Per-instance guard: only the first onStartCommand starts the config download and the
	 * permission call, while later starts still reload the parameters and call initSlugConfig
	 * again.
	 */
	private boolean inited = false;
	/**
	 * Application context captured in onCreate; onStartCommand and SlugLoadConfig use it for
	 * config setup, request parameters and the cache path.
	 */
	private static Context context;

	/**
	 * Sends an intent flagged closeProcess, which onStartCommand handles by calling
	 * killProcessAndServer inside the service's own process.
	 */
	public static void closeServiceProcess(Context mContext) {
		try{
			SlugLog.i(TAG,"start closeServiceProcess");
			if (mContext == null ) {
				SlugLog.e(TAG, "content is null");
				return;
			}

			Intent intent = new Intent(mContext, SlugConfigService.class);
			intent.putExtra("closeProcess", true);
			mContext.startService(intent);
		}catch (Exception e){
			SlugLog.e(TAG, e);
		}
	}

	//预加载文件存放路径
	public static String getLocalCacheConfigPath(Context mContext){
		try {
			// Builds the path as the external files dir, then the downloads folder name, then
			// ingameOfflinePackage; an exception such as a null mContext is logged and null is
			// returned.
			return mContext.getExternalFilesDir(null) +"/"+Environment.DIRECTORY_DOWNLOADS+"/ingameOfflinePackage";
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return null;
		}
	}

	/**
	 * Starts the service with the caller's parameter JSON, the engine type and a fixed config URL;
	 * onStartCommand reads all three extras.
	 */
	public static void initService(Context mContext,String jsonItem,int callType) {
		try {
			SlugLog.i(TAG,"start initService()");

			if (mContext == null ) {
				SlugLog.e(TAG, "content is null");
				return;
			}

			Intent intent = new Intent(mContext, SlugConfigService.class);
			intent.putExtra("encodeConfigUrl", "https://config-cdn.example/slugteam/slug-hippy/tk/dist/android/vendor-manifest.json");
			intent.putExtra("paramJson", jsonItem);
			intent.putExtra("engineType",callType);
			mContext.startService(intent);

			SlugLog.i(TAG,"end initService()");
		} catch (Exception e) {
			SlugLog.e(TAG, e.getMessage());
		}

	}

	/**
	 * Stops the service and then kills the calling process; it is reached through onStartCommand,
	 * so the process killed is the one running the service.
	 */
	public static void killProcessAndServer() {
		try{
			SlugLog.i(TAG,"start killProcessAndServer()");

			service.stopSelf();
			android.os.Process.killProcess(android.os.Process.myPid());

			SlugLog.i(TAG,"end killProcessAndServer()");
		}catch (Exception e){
			SlugLog.e(TAG, e);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			SlugLog.i(TAG,"service onCreate()");

		    // Publishes this instance and the application context before any onStartCommand runs,
		    // so the static helpers and the loader can reach them.
		    service = this;
			context = getApplicationContext();
			SlugConfig.isTest = SlugUtil.sdkInDebug();

		}catch (Exception e) {
			SlugLog.e(TAG, e);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			SlugLog.i(TAG,"start onStartCommand()");
			if (intent == null) {
				SlugLog.i(TAG, "onStartCommand intent is null");
				return START_NOT_STICKY;
			} else {
				// The close flag is checked before any setup, so a kill intent never loads
				// parameters or starts a download.
				if (intent.getBooleanExtra("closeProcess", false)) {
					killProcessAndServer();
					return START_NOT_STICKY;
				}
				// Parameters and call type are applied on every start, before the inited check, so
				// a repeated initService still updates SlugConfig.
				String paramJson = intent.getStringExtra("paramJson");
				if(!TextUtils.isEmpty(paramJson)){
					SlugConfig.getInstance().loadParam(paramJson);
				}
				int type = intent.getIntExtra("engineType",1);
				SlugConfig.getInstance().setCallType(type);
				SlugConfig.getInstance().initSlugConfig(context);
				if (inited) {
					SlugLog.i(TAG,"reinited onStartCommand()");
					return START_NOT_STICKY;
				}
				// Set before the loader is created, so any later start returns early instead of
				// starting a second download.
				inited = true;

				String encodeConfigUrl = intent.getStringExtra("encodeConfigUrl");
				SlugLog.e(TAG, "encodeConfigUrl is :" + encodeConfigUrl);
				if(!SlugUtil.strIsEmpty(encodeConfigUrl)) {
					// The constructor itself starts the download; the object is not kept.
					new SlugLoadConfig(context, encodeConfigUrl);
				}

				try {
					// Calls the static setIsPermissionGranted(true) by reflection if that class is
					// present; if it is absent, the failure is only logged.
					Class<?> primaryClass = Class.forName("com.tencent.tauth.Tencent");
					Method method = primaryClass.getDeclaredMethod("setIsPermissionGranted", new Class[]{Boolean.TYPE});
					method.invoke(null, true);
				} catch (Exception e) {
					SlugLog.e(TAG, e.getMessage());
				}

				SlugLog.i(TAG,"end onStartCommand()");
			}
		}catch (Exception e){
			SlugLog.e(TAG, e.getMessage());
		}
		return START_NOT_STICKY;
	}

	/**
	 * Used by the loader on each give-up path; does nothing if onCreate has not run.
	 */
	public static void stopService() {
		if (service != null) {
			service.stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Fetches and applies the remote config, and constructing it starts the download. Being an
	 * inner class lets it call the outer stopService.
	 */
	private class SlugLoadConfig {
		private static final String TAG = "SlugLoadConfig";
		/**
		 * The retry loop counts i from this value down to 0, giving up to three attempts.
		 */
		private static final int DOWNLOADCONFIGTIMES_MAX = 2;
		private Context ctx;
		private static final String KEY_MAXAGE = "maxAge";
		private static final String ENABLE_CACHE = "enableCache";
		private static final String ENABLE_REPORT = "enableReport";
		private static final String NEW_VERSION = "newVersion";
		/**
		 * Created in downloadConfig and later passed to SlugDowndoadCache; with a core size of 0,
		 * idle threads exit after the 6-second keep-alive.
		 */
		private ThreadPoolExecutor threadPool;
		private String localCacheDir;
		private String configUrl;

		@TargetApi(8)
		private SlugLoadConfig(Context context,String encodeConfigUrl) {
			try{
				SlugLog.i(TAG,"start SlugLoadConfig()");

				// An empty URL leaves nothing to do, so the service is stopped at once.
				if (encodeConfigUrl == null || "".equals(encodeConfigUrl)) {
					SlugLog.i(TAG, "configUrl is null");
					stopService();
					return;
				}

				ctx = context;
				configUrl = encodeConfigUrl;
				downloadConfig();

				SlugLog.i(TAG,"end SlugLoadConfig()");
			}catch (Exception e){
				SlugLog.e(TAG, e);
				stopService();
			}

		}

		@TargetApi(9)
		private void downloadConfig() {
			SlugLog.i(TAG,"start downloadConfig()");
			try {
				threadPool = new ThreadPoolExecutor(0,6, 6,
						TimeUnit.SECONDS,new LinkedBlockingDeque<Runnable>());
				Runnable task = new Runnable() {
					@Override
					public void run() {
						// i takes the values 2, 1 and 0: a successful attempt breaks out, and the
						// service is stopped only after the attempt with i == 0 also fails.
						for (int i = DOWNLOADCONFIGTIMES_MAX; i >= 0; i--) {

							if (SlugFile.requestGet(configUrl, new SlugFile.RequestCallback() {
								@Override
								public String getParameter() {
									// Request parameters are built from the context into a scratch
									// builder; on failure the error is logged and null is
									// returned.
									String ret = null;
									try {
										StringBuilder url = new StringBuilder();
										ret = MinProgramUtil.getRequestParams(ctx, null, url);
									} catch (Exception e) {
										SlugLog.e(TAG, e);
									}
									return ret;
								}

								@TargetApi(19)
								@Override
								public boolean callback(InputStream is) throws IOException {
									SlugLog.i(TAG, "start downloadConfig callback");
									InputStreamReader isr = null;
									BufferedReader br = null;
									try {
										isr = new InputStreamReader(is, StandardCharsets.UTF_8);
										br = new BufferedReader(isr);
										StringBuilder sb = new StringBuilder();
										while (true) {
											String line = br.readLine();

											if (line == null) {
												break;
											}
											sb.append(line);
										}
										return parseConfig(sb.toString());
									} catch (Exception e) {
										SlugLog.e(TAG, e);
										return false;
									} finally {
										// Each stream is closed in its own try, so a failing close
										// cannot skip the others.
										if (is != null) {
											try {
												is.close();
											} catch (Exception e) {
												SlugLog.e(TAG, e);
											}
										}
										if (isr != null) {
											try {
												isr.close();
											} catch (Exception e) {
												SlugLog.e(TAG, e);
											}
										}
										if (br != null) {
											try {
												br.close();
											} catch (Exception e) {
												SlugLog.e(TAG, e);
											}
										}
									}
								}
							})) {
								SlugLog.i(TAG, "downloadConfig success");
								break;
							}
							if (i <= 0) {
								SlugLog.i(TAG, "downloadConfig failed");
								stopService();
							}
						}


						SlugLog.i(TAG,"end downloadConfig()");
					}
				};
				threadPool.execute(task);
			} catch (Exception e) {
				SlugLog.e(TAG, "downloadConfig error " + e.getMessage());
				stopService();
			}
		}

		/**
		 * Returns false for empty data, a nonzero code, a missing key or any parse exception,
		 * which makes the caller retry. Returns true once the flags are stored, even when caching
		 * is off or the directory cannot be made, so those cases stop the service instead of
		 * retrying.
		 */
		private boolean parseConfig(String data) {
			SlugLog.i(TAG,"start parseConfig()");
			SlugLog.i(TAG, "data:" + data);
			if (data == null || "".equals(data)) {
				SlugLog.e(TAG, "data is null");
				return false;
			}
			try {
				JSONObject result = new JSONObject(data);
				int code = result.getInt("code");
				if (code != 0) {
					SlugLog.e(TAG, "config parse failed, code is " + code);
					return false;
				}

				JSONObject jsonData = result.getJSONObject("data");
				if (jsonData == null) {
					SlugLog.e(TAG, "jsonData is null");
					return false;
				}

				// All four keys are required, because org.json's getString throws when a key is
				// missing.
				String enableCache = jsonData.getString(ENABLE_CACHE);
				String enableReport = jsonData.getString(ENABLE_REPORT);
				String newVersion = jsonData.getString(NEW_VERSION);
				String maxAge = jsonData.getString(KEY_MAXAGE);

				// Only the string "1" turns a flag on: "1" gives true, "0" or "true" gives false.
				// maxAge must be a numeric string, e.g. "3600" gives 3600; anything else throws
				// and the attempt fails.
				boolean bEnableCache = enableCache != null ? enableCache.equals("1") : false;
				boolean bEnableReport = enableReport != null ? enableReport.equals("1") : false;
				boolean bIsNewVersion = newVersion != null ? newVersion.equals("1") : false;
				int preloadMaxAge = maxAge != null ? Integer.parseInt(maxAge) : 0;

				// The core flags are stored before the optional page route, so a missing pageRoute
				// cannot undo them.
				SlugConfig.getInstance().setConfigDownLoadSuccess(true);
				SlugConfig.getInstance().setEnableCache(bEnableCache);
				SlugConfig.getInstance().setEnableReport(bEnableReport);
				SlugConfig.getInstance().setIsNewVersion(bIsNewVersion);
				SlugConfig.getInstance().setPreloadMaxAge(preloadMaxAge);

				// pageRoute is optional: if it is absent or malformed, the error is logged and
				// parsing continues.
				try{
					SlugLog.i(TAG,"start hippy pageRoute");
					JSONObject pageRoute = jsonData.getJSONObject("pageRoute");
					SlugLog.i(TAG, "pageRoute:" + pageRoute.toString());
					SlugConfig.getInstance().setPageRoute(pageRoute);
				}catch (Exception e){
					SlugLog.e(TAG, e);
				}

				// Persists the config after every setter above, including the page route.
				SlugConfig.getInstance().saveSharedConfig();

				boolean enableMiniAppCache=false;
				// The mini_program section is optional, but when it is present its enableCache
				// must be a boolean or the parse fails.
				JSONObject miniApp = jsonData.optJSONObject("mini_program");
				if(miniApp!=null){
					enableMiniAppCache=miniApp.getBoolean("enableCache");
				}
				// Nothing needs caching: the service stops, but true is returned so no retry
				// happens.
				if(!bEnableCache&&!enableMiniAppCache){
					stopService();
					return true;
				}

				localCacheDir = getLocalCacheConfigPath(ctx);
				File fileDir = new File(localCacheDir);
				if (fileDir != null && !fileDir.exists()) {
					if (!fileDir.mkdirs()) {
						SlugLog.i(TAG, "创建本地缓存目录失败：" + localCacheDir);
						stopService();
						return true;
					}
				}

				// Either flag runs the download; SlugDowndoadCache syncs the mini programs too.
				if(SlugConfig.getInstance().isEnableCache() || enableMiniAppCache){
					// Passes this loader's pool, so cache downloads are queued on the same
					// executor that ran this task.
					new SlugDowndoadCache(ctx,threadPool,localCacheDir,jsonData);
				}
				SlugLog.i(TAG,"end parseConfig()");
			} catch (Exception e) {
				SlugLog.e(TAG, e);
				return false;
			}

			return true;
		}

	}
}
