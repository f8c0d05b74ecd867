/*
 * Shows a Hippy JavaScript UI in a full-screen activity. onCreate reads the launch extras
 * (loadType, vendorUrl, indexUrl, map, openid, platform), sets up the window, and chooses where
 * the core vendor bundle comes from: a bundled asset, a downloaded file, or a cached file with an
 * asset fallback. It then creates the engine and starts its asynchronous init. Once init succeeds,
 * the listener picks the index bundle by the same rules, loads the "SlugSDK" component with the
 * map extra as JS params, and sets the returned root view as content. mHippyEngine and mHippyView
 * are shared by onCreate, loadHippyModule and onDestroy, and several lifecycle callbacks forward
 * their names as local broadcasts.
 */
package com.tencent.slugsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.slugsdk.adapter.SlugImageLoader;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugHippyUtil;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SlugHippyActivity extends Activity
{
    /**
     * The instance's toString is appended, so log lines from two live instances can be told apart.
     */
    private final String TAG = "SlugHippyActivity"+this;
    
    private HippyEngine mHippyEngine;
    private HippyRootView mHippyView;
    /**
     * Always the same object as this; it is what gets passed to helpers that take an Activity.
     */
    private Activity activity = this;
   
    /**
     * Runs the framework back handling directly, bypassing the onBackPressed override below, so
     * there is no log line and no "onBackPressed" broadcast.
     */
    public void doActivityBack() {
    	super.onBackPressed();
    }
    
    //游戏关闭页面的动画
    public void finish(){
    	try {
    		super.finish();
		    SlugLog.i(TAG, "start override finish");
	        // The exit animation is looked up by resource name at runtime; if no such anim exists,
	        // getIdentifier returns 0, which plays no animation.
	        overridePendingTransition(0,getResources().getIdentifier("slugsdk_translate_out", "anim", getPackageName()));
    	}catch (Exception e){
    		SlugLog.e(TAG,e);
    	}
    }
    
    /**
     * Copies each top-level key of jsParams into a string entry and sends it to JS as a native
     * event named eventName. optString turns nested objects into their JSON text, and a null
     * jsParams sends an empty map. This must only run after onCreate has created mHippyEngine.
     */
    public void  loadHippyModule(String eventName,JSONObject jsonParams){
		HippyMap hippyMap = new HippyMap();
		if(jsonParams!=null) {
			for(Iterator iterator = jsonParams.keys(); iterator.hasNext();) {
	    		
	    		String key = iterator.next().toString();
	    		hippyMap.pushString(key, jsonParams.optString(key));
				
			}
		}
	  EventDispatcher eventDispatcher = mHippyEngine.getEngineContext().getModuleManager().getJavaScriptModule(EventDispatcher.class);
	  eventDispatcher.receiveNativeEvent(eventName,hippyMap);
	}
	
	@Override
    public void onBackPressed() {
    	// The framework back handling runs first; the broadcast follows, and an exception from
    	// either is only logged.
    	try {
    		SlugLog.i(TAG, "start onBackPressed");
        	super.onBackPressed();
    		SlugUtil.sendLocalBroadcast("onBackPressed",activity);
    	}catch (Exception e){
    		SlugLog.e(TAG,e);
    	}

    }
	
    /**
     * 第一个方法加载的函数
     *（api提供的设置横竖屏等其他操作）
     *
     * @param savedInstanceState 之前的状态.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// If any step of setup throws, the outer handler logs it, shows the network-error toast
    	// and finishes the activity.
    	try {
	        super.onCreate(savedInstanceState);
	        SlugLog.i(TAG, "start onCreate activity:"+this.toString()+";time:"+System.currentTimeMillis());
	
	        try {
	        	// Failing to keep the screen on is logged and does not stop setup.
	        	activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}catch (Exception e){
				SlugLog.e(TAG, e.getMessage());
			}
	        
	        //适配全面屏
			try {
				SlugLog.i(TAG, "start setSystemUiVisibility");
				// Immersive sticky mode hides the status and navigation bars; a swipe shows them
				// again only for a while.
				int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				getWindow().getDecorView().setSystemUiVisibility(uiOptions);
			} catch (Exception e) {
				SlugLog.e(TAG,e);
			}
			try {

				if (SlugNotchScreen.isNotchScreen(activity)) {
					Window window = activity.getWindow();
					WindowManager.LayoutParams lpParams = window.getAttributes();
					// The field is set by reflection, so on a platform without it a
					// NoSuchFieldException is thrown, caught and logged, and the window is left
					// unchanged.
					Field layoutInDisplayCutoutModeField = WindowManager.LayoutParams.class.getDeclaredField("layoutInDisplayCutoutMode");
					layoutInDisplayCutoutModeField.setInt(lpParams, 1);
					window.setAttributes(lpParams);
				}
			}catch (Exception e) {
				SlugLog.e(TAG,e);
			}


	        // Any of these extras may be null; a null loadType selects the bundled default files
	        // below.
	        Intent intent = getIntent();
	        String loadType = intent.getStringExtra("loadType");
	        String vendorUrl = intent.getStringExtra("vendorUrl");
			String indexUrl = intent.getStringExtra("indexUrl");
			String map = intent.getStringExtra("map");
			
			try {
				// openid and platform (default 0) go into the shared SlugConfig singleton before
				// its default orientation is applied to this activity.
				SlugConfig.getInstance().setOpenId(intent.getStringExtra("openid"));
				SlugConfig.getInstance().setLoginPlatformType(intent.getIntExtra("platform", 0));

				//该有的配置
				SlugUtil.changeOrientation(""+ SlugConfig.getInstance().getDefaultOrientation(), this);
			}catch (Exception e){
				SlugLog.e(TAG,e);
			}
			
			HippyEngine.EngineInitParams params = new HippyEngine.EngineInitParams();
			params.context = getApplicationContext();
			params.imageLoader = new SlugImageLoader(getApplicationContext());
			params.debugMode = false;
			params.enableLog = true;

			// Vendor source rules: a missing loadType or vendorUrl uses the bundled asset name;
			// "remote" downloads into the cache dir and uses the returned path; "local" builds an
			// md5-based name in the local cache config dir. Each branch sets exactly one of
			// coreJSFilePath and coreJSAssetsPath.
			if(loadType == null || vendorUrl == null){
				params.coreJSFilePath = null;
				String defaultVendorMd5FileName = "313a2f97c3bedef5bb4839c6c8baa44b_vendor.min.js";
				params.coreJSAssetsPath = defaultVendorMd5FileName;
				SlugLog.i(TAG,"loadType: "+loadType+" use asset default vendor file");
			}else if(loadType.equals("remote")){
				// For remote, the vendor bundle is downloaded first and handed to the engine as a file.
				String vendorMd5FileName = SlugFile.downloadToDir(vendorUrl, getCacheDir().getPath());
				params.coreJSFilePath = vendorMd5FileName;
				params.coreJSAssetsPath = null;
				SlugLog.i(TAG,"loadType remote use remote vendor file,vendorUrl:"+vendorMd5FileName);
			}else if(loadType.equals("local")){
				String vendorMd5FileName = SlugFile.getMd5FileName(vendorUrl,null);
				String pathHead = SlugConfigService.getLocalCacheConfigPath(getApplicationContext());
				String vendorFilePath = new StringBuilder(pathHead).append(File.separator).append(vendorMd5FileName).toString();
				File vendorFile = new File(vendorFilePath);
				// If the cached file is not a regular file, the same md5 file name is used as an
				// asset path instead.
				if (vendorFile.isFile() && vendorFile.exists()) {
					params.coreJSFilePath = vendorFilePath;
					params.coreJSAssetsPath = null;
					SlugLog.i(TAG,"loadType local use local download vendor file, filePath:"+vendorFilePath);
				}else{
					params.coreJSFilePath = null;
					params.coreJSAssetsPath = vendorMd5FileName;
					SlugLog.i(TAG,"loadType local use local asset vendor file, md5FileName:"+vendorMd5FileName);
				}
			}
			
			// Every callback here only logs; engine or JS exceptions reported this way do not
			// finish the activity.
			params.exceptionHandler = new HippyExceptionHandlerAdapter() {
			    public void handleBackgroundTracing(String details) {
			    	SlugLog.e(TAG, "exceptionHandler:" + details);
			    }
			    
			    public void handleJsException(HippyJsException exception){
			    	SlugLog.e(TAG, "handleJsException exceptionHandler:" + exception.getMessage()+ exception.getStack());
			    }
			    
			    public void handleNativeException(Exception exception, boolean haveCaught) {
				    	SlugLog.e(TAG, "exceptionHandler:" + exception.getMessage());
			    }
			};
			final List<HippyAPIProvider> providers = new ArrayList<>();
			//注册API
			providers.add(new SlugAPIProvider(this,activity));
			params.providers = providers;
			// The engine is created here but is not usable until onInitialized below reports
			// success.
			mHippyEngine = HippyEngine.create(params);
			SlugLog.i(TAG,"start HippyEngine.create");

			// onCreate returns before this callback runs, so mHippyView stays null until the
			// module loads.
			mHippyEngine.initEngine(new HippyEngine.EngineListener() {
				public void onInitialized(HippyEngine.EngineInitStatus statusCode, String msg) {
					try {
						SlugLog.i(TAG,"start onInitialized");
						// Any nonzero status counts as a failed init: the user sees a toast and
						// the activity finishes.
						if (statusCode.value() != 0) {
							SlugLog.e(TAG,"hippy engine init failed code:" + statusCode.value() + ", msg=" + msg);
							Toast.makeText(SlugHippyActivity.this,"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						HippyEngine.ModuleLoadParams lParams = new HippyEngine.ModuleLoadParams();
						lParams.context = SlugHippyActivity.this;
						lParams.componentName = "SlugSDK";

						// The index bundle follows the same three rules as the vendor bundle,
						// applied to indexUrl; in "remote" mode the download happens inside this
						// callback.
						if (loadType == null || indexUrl == null) {
							String defaultIndexMd5FileName = "6e44ff6f6eaf0dd99c6ff9d19d0aea01_index.min.js";
							lParams.jsAssetsPath = defaultIndexMd5FileName;
							lParams.jsFilePath = null;
							SlugLog.i(TAG, "loadType: " + loadType + " use asset default index file");
						} else if (loadType.equals("remote")) {
							String indexMd5FileName = SlugFile.downloadToDir(indexUrl, getCacheDir().getPath());
							lParams.jsAssetsPath = null;
							lParams.jsFilePath = indexMd5FileName;
							SlugLog.i(TAG, "loadType remote use remote index file, indexUrl:" + indexUrl);
						} else if (loadType.equals("local")) {
							String indexMd5FileName = SlugFile.getMd5FileName(indexUrl, null);
							String pathHead = SlugConfigService.getLocalCacheConfigPath(getApplicationContext());
							String indexFilePath = new StringBuilder(pathHead).append(File.separator).append(indexMd5FileName).toString();
							File indexFile = new File(indexFilePath);
							if (indexFile.isFile() && indexFile.exists()) {
								lParams.jsAssetsPath = null;
								lParams.jsFilePath = indexFilePath;
								SlugLog.i(TAG, "loadType local use local download index file, indexFilePath:" + indexFilePath);
							} else {
								lParams.jsAssetsPath = indexMd5FileName;
								lParams.jsFilePath = null;
								SlugLog.i(TAG, "loadType local use local asset index file, md5FileName:" + indexMd5FileName);
							}
						}
						//初始化时添加传入map参数
						HippyMap mapParams = new HippyMap();
						// A null or empty map extra leaves an empty HippyMap; otherwise
						// SlugHippyUtil parses the string.
						if (!SlugUtil.strIsEmpty(map)) {
							mapParams = SlugHippyUtil.strToHippyMap(map);
							SlugLog.i(TAG, "mapParams:" + mapParams);
						}
						lParams.jsParams = mapParams;
						// The fixed msgFromNative entry is pushed after the map extra is parsed.
						lParams.jsParams.pushString("msgFromNative", "Hi js developer, I come from native code!");

						mHippyView = mHippyEngine.loadModule(lParams);

						// A pageBackgroundColor in the map, such as "#FF0000", wins over the
						// config color. An unparseable value makes Color.parseColor throw
						// IllegalArgumentException, which the catch below turns into a toast and
						// finish.
						if (mapParams != null && SlugUtil.strNotEmpty(mapParams.getString("pageBackgroundColor"))) {
							mHippyView.setBackgroundColor(Color.parseColor(mapParams.getString("pageBackgroundColor")));
							SlugLog.i(TAG, "setBackgroundColor from mapParams");
						} else {
							mHippyView.setBackgroundColor(SlugConfig.getInstance().getBackgroundColor());
							SlugLog.i(TAG, "setBackgroundColor from SlugConfig");
						}

						SlugLog.i(TAG, "setContentView pre，" + " time:" + System.currentTimeMillis());
						setContentView(mHippyView);

						// The activity is registered only after its content view is set, so a
						// failed load is never pushed.
						ActivityManager.getInstance().pushActivity(SlugHippyActivity.this);

						SlugLog.i(TAG, "setContentView，" + " time:" + System.currentTimeMillis());
					}catch (Exception e){
						SlugLog.e(TAG,e);
						Toast.makeText(SlugHippyActivity.this,"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});
			SlugLog.i(TAG,"HippyEngine.create END");
    	}catch (Exception e) {
    		SlugLog.e(TAG,e);
			Toast.makeText(this,"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
			finish();
		}
    }
  
    
    @Override
    protected void onDestroy() {
        try {
        	SlugLog.i(TAG, "start onDestroy");
            // The module is destroyed before the engine that owns it (none if onCreate failed early).
            if (mHippyEngine != null) {
                mHippyEngine.destroyModule(mHippyView);
                mHippyEngine.destroyEngine();
            }
            // The destroy broadcast goes out before super.onDestroy, while the activity is still
            // valid as a context.
            SlugUtil.sendLocalBroadcast("onDestroy",activity);
    		super.onDestroy();
        }catch (Exception e){
        	SlugLog.e(TAG,e);
        }
        
    }

    @Override
    protected void onPause() {
    	try {
        	// Only logs; unlike onStop and onRestart, no broadcast is sent for pause.
        	SlugLog.i(TAG, "start onPause");
    		super.onPause();
    	}catch (Exception e){
    		SlugLog.e(TAG,e);
    	}
    }

    @Override
    protected void onRestart() {
    	try {
    		// The framework restart runs first, then the log line and the broadcast.
    		super.onRestart();
    		SlugLog.i(TAG, "start onRestart");
    		SlugUtil.sendLocalBroadcast("onRestart",activity);
    	}catch (Exception e){
    		SlugLog.e(TAG,e);
    	}

    }

    @Override
    protected void onStop() {
    	try {
    		// The framework stop runs before the "onStop" broadcast is sent.
    		super.onStop();
        	SlugLog.i(TAG, "start onStop");
        	SlugUtil.sendLocalBroadcast("onStop",activity);
    	}catch (Exception e){
    		SlugLog.e(TAG,e);
    	}
    }
}
