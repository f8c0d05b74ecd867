/*
 * Builds a FrameLayout that finds a Hippy JS bundle, starts a Hippy engine on it and puts the
 * resulting root view beneath its other children. On attach, debug mode loads from a default
 * module id with no bundle path. Otherwise ResManager either returns a ready config at once, or
 * the container waits as a listener for onResDownloadFinish. initNBRes starts the engine, its
 * onInitialized callback loads the module, and moduleListener reports the result. Detach stops
 * shake detection, tears down the module and then the engine, and unregisters, so a later attach
 * starts over through initData.
 */
package com.tencent.up.nb.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.grobot.utils.FeedbackUtil;
import com.tencent.grobot.utils.ShakeDetector;
import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngine;
import com.tencent.grobot_hippy.mtt.hippy.common.Callback;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyJsException;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.up.nb.core.hippyext.ExtendPackages;
import com.tencent.up.nb.core.hippyext.NBExceptionHandler;
import com.tencent.up.nb.core.hippyext.NBImageCacheProcessor;
import com.tencent.up.nb.core.manager.ConfigBean;
import com.tencent.up.nb.core.manager.ResFileManager;
import com.tencent.up.nb.core.resdownload.IResDealResultListener;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.GlobalUtil;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the Hippy root view. Resources are resolved on each attach, and each failure is reported
 * through goBackUrl with a numeric code.
 */
public class NBBaseContainer extends FrameLayout implements
        IResDealResultListener, HippyEngine.EngineListener, HippyEngine.BackPressHandler,
        NBExceptionHandler.NBExceptionListener {

    private final static String TAG = "NBBaseContainer";
    /**
     * Starts as startupInfo.backUrl and is replaced by configBean.webUrl whenever initNBRes runs
     * outside debug mode; coreListener.afterLoaded receives this value.
     */
    public String backUrl;
    private NBStartupInfo startupInfo;
    private ShakeDetector shakeDetector;

    public ViewGroup hippyRootView;
    public HippyEngine mHippyEngine;

    @Nullable
    public Object userData = null;

    /**
     * Holds the bundle in use (module id, path, entries, web URL, requireDownload) and is replaced
     * as a whole by initData, getPageData and onResDownloadFinish.
     */
    private ConfigBean configBean = new ConfigBean();
    public NBCoreListener coreListener = null;

    private boolean firstAttach = true;

    public static interface HippyMonitorListener {
        public void onMonitor(int code, String info);
    }

    /**
     * Receives every code passed to goBackUrl, plus 1008 for JS exceptions, 2000 once the engine
     * is up and 2001 once the module has loaded.
     */
    private HippyMonitorListener monitorListener;

    public void setMonitorListener(HippyMonitorListener listener) {
        monitorListener = listener;
    }

    private NBBaseContainer(@NonNull Context context) {
        super(context);
        // Setting any click listener makes the view clickable, so taps on empty parts of the
        // container are consumed instead of reaching the views behind it.
        setOnClickListener((v) -> {
        });
    }

    private void handleShakeEvent() {
        if (startupInfo != null && startupInfo.enableShakeReport) {
            FeedbackUtil.ShowFeedbackDialog((Activity) getContext());
        }
    }

    public static NBBaseContainer newInstance(Context context, NBStartupInfo startupInfo) {
        // Every cast of getContext() to Activity in this class relies on this check.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be activity.");
        }
        NBBaseContainer container = new NBBaseContainer(context);
        container.startupInfo = startupInfo;
        container.backUrl = startupInfo.backUrl;
        return container;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (startupInfo != null && startupInfo.enableShakeReport) {
            if (shakeDetector == null) {
                shakeDetector = new ShakeDetector(getContext());
                shakeDetector.setOnShakeListener(this::handleShakeEvent);
            }
            shakeDetector.start();
        }

        // The views are made on the first attach; a reattach loads the page again, which
        // onDetachedFromWindow ended.
        if (firstAttach) {
            // A missing download URL while a back URL is present is reported as 1001, but setup
            // still goes on below.
            if (TextUtils.isEmpty(startupInfo.downloadUrl) && !TextUtils.isEmpty(backUrl)) {
                goBackUrl(1001);
            }
            initViews();
            initData();
            firstAttach = false;
        } else {
            initData();
        }
    }

    protected void initViews() {
        // Any non-zero debugEnv shows a DebugLabel in the bottom-start corner with 20-pixel
        // margins; the Hippy root view is later added at index 0, beneath it.
        if (startupInfo.debugEnv != 0) {
            FrameLayout.LayoutParams labelLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            labelLP.gravity = Gravity.START | Gravity.BOTTOM;
            int margin = 20;
            labelLP.topMargin = margin;
            labelLP.rightMargin = margin;
            labelLP.leftMargin = margin;
            labelLP.bottomMargin = margin;

            DebugLabel debugLabel = new DebugLabel(getContext(), startupInfo);

            addView(debugLabel, labelLP);
        }
    }

    protected void initData() {
        // Debug mode skips ResManager and starts the engine with a fresh config that is given only
        // the default module id.
        if (isDebugNB()) {
            configBean = new ConfigBean();
            configBean.moduleId = GlobalUtil.getInstance().defaultModuleID();
            initNBRes(null);
        } else {
            getPageData();
        }
    }

    private boolean isDebugNB() {
        // debugNB must be non-null, and only the exact string "1" turns debug mode on.
        return startupInfo.debugNB.equals("1");
    }

    private void getPageData() {
        showLoading();
        // A config with a non-empty path means the bundle is already on disk and can start now;
        // otherwise the container waits for onResDownloadFinish.
        ConfigBean config = ResManager.getInstance().checkAndDownloadRes(startupInfo.downloadUrl, startupInfo.md5, startupInfo.pathId, !GlobalUtil.getInstance().isDebug());
        if (config != null && !TextUtils.isEmpty(config.path)) {
            configBean = config;
            initNBRes(configBean.path);
        } else {
            //加入监听器
            ResManager.getInstance().addListener(this);
        }
    }

    private void goBackUrl(int errorCode) {
        if (isDebugNB()) {
            return;
        }
        // While the current config still needs a download, a failure also starts downloadJsBundle
        // with the same URL, md5 and path id.
        if (configBean.requireDownload) {
            ResManager.getInstance().downloadJsBundle(startupInfo.downloadUrl, startupInfo.md5, startupInfo.pathId, false);
        }
        TLog.e(TAG, "goBackUrl: errorCode =  " + errorCode);
        if (monitorListener != null) {
            monitorListener.onMonitor(errorCode, startupInfo.md5);
        }
    }

    private void showLoading() {
    }

    private void hideLoading() {
    }

    /**
     * 初始化NB资源
     */
    private void initNBRes(String path) {
        // 调试情况下不会传入path，不检查miniSdkVersion
        if (!isDebugNB()) {
            backUrl = configBean.webUrl;
            // A bundle asking for a minimum SDK version above 1 is refused with code 1000 before
            // any engine is built; for example, miniSdkVersion 2 stops here.
            if (configBean.miniSdkVersion > 1) {
                TLog.e(TAG, "initNBRes: miniSdkVersion > NBConstant.VERSION, miniSdkVersion = " + configBean.miniSdkVersion + ", NBConstant.VERSION = 1");
                goBackUrl(1000);
                return;
            }
        }
        try {
            TLog.d(TAG, "initNBRes: path = " + path);
            HippyEngine.EngineInitParams params = new HippyEngine.EngineInitParams();
            params.context = ((Activity) getContext()).getApplication();
            params.logAdapter = TLog.sHippyLogAdapter;
            params.fontScaleAdapter = new NBFontAdapter();
            params.debugMode = isDebugNB();
            params.enableLog = isDebugNB();
            {
                // 本地存在核心JS文件时使用文件，否则使用assets中的同名文件
                File localCorejs = new File(path + configBean.baseEntry);
                // baseEntry is appended to path with no separator added, so path must already end
                // with one; when no such file exists, the same name is read from assets.
                if (!localCorejs.exists()) {
                    params.coreJSAssetsPath = configBean.baseEntry;
                    TLog.d(TAG, "coreJSAssetsPath");
                } else {
                    params.coreJSFilePath = localCorejs.getPath();
                    TLog.d(TAG, "coreJSFilePath");
                }
            }
            // Engine exceptions come back through exception(), which reports 1006.
            params.exceptionHandler = new NBExceptionHandler(this);
            List<HippyAPIProvider> providers = new ArrayList<>();
            providers.add(new ExtendPackages());
            providers.addAll(GlobalUtil.getInstance().getHippyPackages());
            params.providers = providers;
            params.processors = new ArrayList<>();
            params.processors.add(new NBImageCacheProcessor());

            mHippyEngine = HippyEngine.create(params);
            // Passing this makes onInitialized the next step; anything thrown while building or
            // starting the engine is reported as 1006.
            mHippyEngine.initEngine(this);
        } catch (Exception e) {
            goBackUrl(1006);
            TLog.e(TAG, "initNBRes fail: " + e);
        }
    }

    @Override
    public void onInitialized(HippyEngine.EngineInitStatus statusCode, String msg) {
        try {
            HippyEngine.ModuleLoadParams params = new HippyEngine.ModuleLoadParams();
            String moduleId = configBean.moduleId;
            if (statusCode == HippyEngine.EngineInitStatus.STATUS_OK) {
                TLog.i(TAG, "onInitialized： statusCode = " + statusCode + " msg = " + msg + "   configBean.moduleId = " + moduleId);
                //判空
                if (TextUtils.isEmpty(moduleId)) {
                    // A blank module id cannot name a component, so loading stops with code 1005.
                    goBackUrl(1005);
                    return;
                }
                params.context = getContext();
                params.componentName = moduleId.trim();
                //业务JS的入口
                params.jsFilePath = configBean.path + configBean.businessEntry;
                if (params.jsParams == null) {
                    params.jsParams = new HippyMap();
                }
                if (!TextUtils.isEmpty(startupInfo.params)) {
                    // The startup params reach the JS side under the key "params" only when they
                    // are non-empty.
                    params.jsParams.pushString("params", startupInfo.params);
                }
                hippyRootView = mHippyEngine.loadModule(params, moduleListener);
                if (hippyRootView != null) {
                    // Adding the root view is posted to the view's message queue, and index 0
                    // places it beneath the debug label.
                    post(() -> {
                        FrameLayout.LayoutParams rootViewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        hippyRootView.setBackgroundColor(0x01000000);
                        addView(hippyRootView, 0, rootViewLP);
                        TLog.i(TAG, "onInitialized: addView success");
                    });
                } else {
                    TLog.e(TAG, "onInitialized: hippyRootView is null");
                }
                hideLoading();
                TLog.d(TAG, "onModuleInitialized: hippy engine loadModule statusCode code:" + statusCode + ", msg=" + msg + " ");
                if (monitorListener != null) {
                    monitorListener.onMonitor(2000, msg);
                }
            } else {
                TLog.e(TAG, "onInitialized: statusCode = " + statusCode + " msg = " + msg);
                goBackUrl(1006);
            }
        } catch (Exception e) {
            goBackUrl(1006);
            hideLoading();
            TLog.e(TAG, startupInfo.pathId + " onInitialized fail: " + e.toString());
        }
    }

    /**
     * These remember the last download result so that a repeat is ignored; because they start at 0
     * and "", a first call with state 0 and an empty path is ignored too.
     */
    private int oldState;
    private String oldPath = "";

    @Override
    public void onResDownloadProgress(String downloadUrl, long currentSize, long totalSize) {
    }

    @Override
    public void onResDownloadFinish(String downloadUrl, int state, String path) {
        TLog.d(TAG, "onResDownloadFinish: " + downloadUrl + " " + state + " " + NBBaseContainer.class.getSimpleName() + "，downloadUrl=" + startupInfo.downloadUrl);
        // This duplicate check runs before the URL filter, so events for other URLs also update
        // oldState and oldPath.
        if (oldState == state && TextUtils.equals(oldPath, path)) {
            return;
        }
        oldState = state;
        if (!TextUtils.isEmpty(path)) {
            oldPath = path;
        }

        // Only results for this container's own download URL are acted on.
        if (!TextUtils.isEmpty(downloadUrl) && downloadUrl.equals(startupInfo.downloadUrl)) {
            if (state >= 0) {
                configBean = ResFileManager.getConfig(path);
                int errorCode = configBean.errorCode;
                // A non-zero errorCode in the bundle's config is passed to goBackUrl unchanged as
                // the failure code.
                if (errorCode != 0) {
                    goBackUrl(errorCode);
                    return;
                }
                configBean.path = path;
                // The freshly downloaded bundle needs no further download, so goBackUrl and
                // onLoadCompleted skip downloadJsBundle.
                configBean.requireDownload = false;
                initNBRes(path);
            } else {
                TLog.e(TAG, "onResDownloadFinish: " + downloadUrl + " " + state + " ，downloadUrl=" + startupInfo.downloadUrl);
                // State -1 maps to 1004 and any other negative state to 1007; for example, -2
                // gives 1007.
                goBackUrl(state == -1 ? 1004 : 1007);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shakeDetector != null) {
            shakeDetector.stop();
        }

        if (mHippyEngine != null) {
            // Local copies let the callback tear down this engine and view even after a reattach
            // has replaced the fields.
            final HippyEngine engine = mHippyEngine;
            final ViewGroup root = hippyRootView;
            mHippyEngine.onEnginePause();
            // The engine is destroyed only after the module is, and the fields stay non-null until
            // this callback runs, unless a reattach has loaded a new engine by then.
            mHippyEngine.destroyModule(hippyRootView, new Callback<Boolean>() {
                @Override
                public void callback(@Nullable Boolean result, @Nullable Throwable e) {
                    engine.destroyEngine();
                    removeView(root);
                    if (mHippyEngine == engine) {
                        mHippyEngine = null;
                        hippyRootView = null;
                    }
                }
            });
        }

        // Unregistering keeps download results from reaching a detached container; getPageData
        // registers again on reattach if the bundle is not ready.
        ResManager.getInstance().removeListener(this);
    }

    public boolean onBackPressed() {
        if (mHippyEngine != null) {
            // The engine is given this container as its back-press handler, so it may call
            // handleBackPress.
            return mHippyEngine.onBackPressed(this);
        }
        return false;
    }

    @Override
    public void handleBackPress() {
        ((Activity) getContext()).onBackPressed();
    }

    /**
     * Reached through the NBExceptionHandler built in initNBRes; every engine exception becomes
     * code 1006, with the module id, URL and params logged.
     */
    @Override
    public void exception(String exceptionType, String msg, Exception e) {
        TLog.e(TAG, "type =  " + exceptionType + "\nexception = " + e + "\nmoduleId = " + configBean.moduleId + "\ndownloadUrl = " + startupInfo.downloadUrl + "\ndata = " + startupInfo.params, e);
        goBackUrl(1006);
    }

    public HippyEngine.ModuleListener moduleListener = new HippyEngine.ModuleListener() {
        @Override
        public void onLoadCompleted(HippyEngine.ModuleLoadStatus statusCode, String msg) {
            TLog.d(TAG, "onHippyRootViewLoadComplete");

            // A config still marked requireDownload fetches the bundle in the background once the
            // module has loaded.
            if (configBean.requireDownload) {
                ResManager.getInstance().downloadJsBundle(startupInfo.downloadUrl,
                        startupInfo.md5, startupInfo.pathId,false);
            }

            if (monitorListener != null) {
                monitorListener.onMonitor(2001, "");
            }
            if (coreListener != null) {
                // coreListener always receives true here, whatever statusCode reports, together
                // with the current backUrl.
                coreListener.afterLoaded(true, backUrl);
            }
        }

        @Override
        public void onFirstViewAdded() {

        }

        @Override
        public void onFirstContentfulPaint() {
        }

        @Override
        public boolean onJsException(HippyJsException exception) {
            if (monitorListener != null) {
                // JS exceptions are reported as 1008 with the exception text, or with an empty
                // string when the exception is null.
                monitorListener.onMonitor(1008, exception != null ? exception.toString() : "");
            }
            return false;
        }
    };
}
