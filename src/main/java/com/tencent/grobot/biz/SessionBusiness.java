/*
 * Links a Session to whichever container shows it, and tears that container down again. jump()
 * makes sure a bundle is present (or falls back to a preloaded one), then either starts a new
 * activity or posts show(); show() calls showInternal, which picks a fragment, an embedded
 * NBBaseContainer in the decor view, a GRobotPopupWindow, or a fallback web layer or page. The
 * static currentBusiness and the Sessions CURRENT_SESSION slot are the shared state:
 * updateThisToCurrentIfPossible fills them, and cleanSession clears them once per instance,
 * guarded by sessionCleaned. A nested listener forwards soft keyboard changes to NativeManager,
 * and a host whitelist is downloaded at most once a day and checked per URL.
 */
package com.tencent.grobot.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.grobot.CoreActivityImpl;
import com.tencent.grobot.IsolateWebViewActivityImpl;
import com.tencent.grobot.Logger;
import com.tencent.grobot.WebViewComponent;
import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.common.Const;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Encrypt;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.api.system.Fonts;
import com.tencent.grobot.api.system.HTTPS;
import com.tencent.grobot.api.system.LifeCycle;
import com.tencent.grobot.api.system.Threads;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.log.LogImpl;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.grobot.system.FFI;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.NBBaseFragment;
import com.tencent.up.nb.core.NBCoreInit;
import com.tencent.up.nb.core.NBCoreListener;
import com.tencent.up.nb.core.NBStartupInfo;
import com.tencent.up.nb.core.manager.ConfigBean;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.GlobalUtil;
import com.tencent.up.nb.core.utils.TLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 与具体的业务界面无关 只做session相关的流程衔接
public abstract class SessionBusiness<T extends Session> implements LifeCycle.Listener, NBCoreListener {
    private static final String TAG = "SessionBusiness";
    /**
     * Whitelist read by checkSecurityValid; downloads land under FILE_SECURITY_TEMP and are
     * renamed to this name only after a successful response, inside lock.
     */
    private static final String FILE_SECURITY = "security.txt";
    private static final String FILE_SECURITY_TEMP = "security.temp";
    private static final String DIR_INNER = "settings";
    /**
     * One day in milliseconds: 1000*60*60*24 = 86,400,000, the minimum gap between two whitelist
     * downloads.
     */
    private static final long CHECK_TIME_INTERVAL = 1000 * 60 * 60 * 24;
    /**
     * Kept free of duplicates by addListener.
     */
    private final List<BusinessListener<T>> listeners = new ArrayList<>();
    /**
     * Static, so every instance uses the same monitor when it replaces or stops its
     * keyboardListener.
     */
    private static final Object keyboardListenerLock = new Object();
    /**
     * At most one listener per instance; monitorKeyboard replaces it and cleanSession stops it and
     * sets it to null.
     */
    private volatile KeyboardStatusListener keyboardListener;
    /**
     * Set by updateThisToCurrentIfPossible, cleared by closeCurrent and by cleanSession when the
     * cleaned instance is the current one.
     */
    protected static SessionBusiness<?> currentBusiness;
    /**
     * Once true, showInternal and jump refuse to run and cleanSession returns at once.
     */
    protected boolean sessionCleaned = false;
    /**
     * Window created in popup mode when the embedded view is switched off; onBackPressed dismisses
     * it.
     */
    private GRobotPopupWindow popupWindow;
    /**
     * Window that closeSession dismisses and isCurrentPopupShowing reports on.
     */
    protected GRobotPopupWindow curShowingSessionWindow = null;
    /**
     * Makes the delete-and-rename of the downloaded whitelist atomic with respect to other holders
     * of this lock.
     */
    protected final Object lock = new Object();

    /**
     * Returns false only when there is no host context; otherwise it sends the close broadcast for
     * the given id. closeSession passes its from argument as that id.
     */
    protected static boolean closeCoreActivity(String uuid) {
        Context ctx = AppContexts.host();
        if (ctx == null) {
            TLog.d(TAG, "close no context");
            return false;
        }
        ctx.sendBroadcast(CoreActivityImpl.getCloseIntent(ctx, uuid));
        return true;
    }

    // 从外部直接关闭
    public static void closeCurrent() {
        // The static reference is cleared even though close() does nothing in this base class.
        if (currentBusiness != null) {
            currentBusiness.close();
            currentBusiness = null;
        } else {
            TLog.e(TAG, "closeCurrent, current session business is null!");
        }
    }

    // 弹窗模式的容器在弹窗自己的窗口中，不在宿主的 decor view 里
    public static boolean isCurrentPopupShowing() {
        // Reads the static field into a local once, so both checks look at the same instance even
        // if currentBusiness changes between them.
        SessionBusiness<?> cur = currentBusiness;
        return cur != null && cur.curShowingSessionWindow != null && cur.curShowingSessionWindow.isShowing();
    }

    protected final T session;

    /**
     * The session must be non-null, because almost every method dereferences it without a check.
     */
    public SessionBusiness(@NonNull T session) {
        this.session = session;
    }

    /**
     * Used as the fragment tag and as the embedded container's view tag, so findFragmentByTag and
     * findViewWithTag can detect a container that is already present.
     */
    protected abstract String tag();

    public T session() {
        return session;
    }

    public void close() {
    }

    public void addListener(BusinessListener<T> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BusinessListener<T> listener) {
        listeners.remove(listener);
    }

    /**
     * Marks the fallback web layer, so addWebview, closeWebview and onBackPressed all find the
     * same view.
     */
    protected String webviewTag() {
        return "TAG_FALLBACK_WEBVIEW";
    }

    /**
     * Returns false only when ctx is not an Activity or has no decor view. If a layer with
     * webviewTag() is already there, it still returns true and adds nothing.
     */
    private boolean addWebview(Context ctx, String url, boolean isLandscape) {
        if (!(ctx instanceof Activity)) {
            TLog.d(TAG, "showInternal no ctx");
            return false;
        }
        Activity act = (Activity) ctx;
        ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
        if (decorView == null) {
            TLog.d(TAG, "showInternal no window.");
            return false;
        }
        View exist = decorView.findViewWithTag(webviewTag());
        if (exist == null) {
            WebViewComponent component = getWebViewComponent(ctx, isLandscape, getSessionFallbackWebBgColor(), true);
            View rootView = component.getRootView();
            component.loadUrl(url);
            rootView.setTag(webviewTag());
            // A click listener makes the full-screen layer consume taps, so they do not reach the
            // host views beneath it.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 屏蔽
                }
            });
            decorView.addView(rootView, new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Only runs when the layer is added for the first time, so repeated calls do not
            // register this object with LifeCycle twice.
            JNIManager.onGRobotShow();
            LifeCycle.put(this);
        } else {
            TLog.d(TAG, "showInternal already add.");
        }
        return true;
    }

    /**
     * Only the close-button callback does anything; it routes to closeWebview with the same ctx,
     * which removes the layer and cleans the session.
     */
    @NonNull
    private WebViewComponent getWebViewComponent(Context ctx, boolean isLandscape,
            Integer bgColor,
            boolean isAddWebViewCloseButton) {
        WebViewComponent component = new WebViewComponent(ctx, isLandscape, bgColor, isAddWebViewCloseButton);
        component.setOnWebViewListener(new WebViewComponent.OnWebViewListener() {
            @Override
            public void onWebViewCreated(WebViewComponent component) {
                // do nothing
            }

            @Override
            public void onWebViewLoaded() {
                // do nothing
            }

            @Override
            public void onCloseClicked() {
                closeWebview(ctx);
            }
        });
        return component;
    }

    private void closeWebview(Context ctx) {
        // Posts itself to the main thread when called from another thread, because the decor view
        // must only be changed on the UI thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Threads.mainThread().post(() -> closeWebview(ctx));
            return;
        }
        if (!(ctx instanceof Activity)) {
            TLog.d(TAG, "showInternal no ctx");
            return;
        }
        Activity act = (Activity) ctx;
        ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        View exist = decorView.findViewWithTag(webviewTag());
        // LifeCycle removal and cleanSession happen only when the layer is actually found, so
        // closing twice cleans once.
        if (exist != null) {
            decorView.removeView(exist);
            LifeCycle.remove(this);
            cleanSession();
        }
    }

    /**
     * Preconditions: the session has not been cleaned and is still CURRENT_SESSION by seqId. The
     * container is chosen like this: Default open mode or an empty fallbackUrl uses a native
     * container; WebLayer mode adds the web layer over the decor view; any other mode starts the
     * isolated web activity.
     */
    public boolean showInternal(Context ctx, @NonNull  String url, @NonNull String md5) {
        TLog.i(TAG, "showInternal session=" + session);
        if (sessionCleaned) {
            TLog.e(TAG, "showInternal, session already cleaned, return");
            return false;
        }
        // 针对当前session操作，所以判断一下可能的外部干扰
        final Session curSession = Sessions.get(Sessions.CURRENT_SESSION);
        if (curSession == null || session.seqId() != curSession.seqId()) {
            TLog.e(TAG, "showInternal, session seqId mismatch, cur:" + (curSession != null ? curSession.seqId() : "null") + ", new:" + session.seqId());
            return false;
        }
        // Stays 0 unless the session is an XYBaseSession.
        int debug = 0;
        if (session instanceof XYBaseSession) {
            debug = ((XYBaseSession)session).debug();
        }
        if (session.openMode() == Logger.GalateaOpenMode.Default.ordinal() ||
                session.fallbackUrl().isEmpty()) {
            if (session.isNewActivity()) {
                if (!(ctx instanceof FragmentActivity)) {
                    TLog.d(TAG, "showInternal no ctx");
                    return false;
                }
                // New-activity mode needs a FragmentActivity; the fragment goes into
                // android.R.id.content under tag(), and its coreListener is set to this so
                // onPause, onResume and afterLoaded reach this object.
                FragmentActivity act = (FragmentActivity) ctx;
                FragmentManager fragmentManager = act.getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(tag());
                if (fragment == null) {
                    TLog.d(TAG, "showInternal create fragment.");
                    NBStartupInfo startupInfo = new NBStartupInfo(url, md5, "", session.debugNB() ? "1" : "0", debug, session.pathId(), session.params(), session.enableShakeReport());
                    fragment = NBBaseFragment.newInstance(startupInfo);
                    ((NBBaseFragment) fragment).coreListener = this;
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(android.R.id.content, fragment, tag());
                    fragmentTransaction.commit();
                    monitorKeyboard(act);
                } else {
                    TLog.d(TAG, "showInternal already add.");
                }
            } else {
                if (!(ctx instanceof Activity)) {
                    TLog.d(TAG, "showInternal no ctx");
                    return false;
                }
                TLog.d(TAG, "showInternal add popup window.");
                Activity act = (Activity) ctx;
                Window window = act.getWindow();
                if (window == null) {
                    TLog.e(TAG, "showInternal no decor view.");
                    return false;
                }
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                String useEmbedViewMode = GRobot.getStringFromRemote("XYUseEmbedViewMode");
                // An empty or missing remote value, or any value other than "0", selects the
                // embedded view. For example, "0" gives the popup window, while "" or "1" gives
                // the embedded container. The choice is stored globally so closeSession and the
                // keyboard listener read the same mode later.
                boolean useEmbedView = TextUtils.isEmpty(useEmbedViewMode) || !useEmbedViewMode.equals("0");
                GlobalUtil.getInstance().setUseEmbedViewMode(useEmbedView);
                if (useEmbedView) {
                    Object curEmbeddedView = decorView.findViewWithTag(tag());
                    // Anything other than an NBBaseContainer with this tag, including null, is
                    // treated as absent and triggers creation.
                    if (!(curEmbeddedView instanceof NBBaseContainer)) {
                        TLog.d(TAG, "showInternal create NBBaseContainer.");
                        NBStartupInfo startupInfo = new NBStartupInfo(url, md5, "", session.debugNB() ? "1" : "0", debug, session.moduleId(), session.params(), session.enableShakeReport());
                        NBBaseContainer newEmbeddedView = NBBaseContainer.newInstance(act, startupInfo);
                        newEmbeddedView.setMonitorListener(new NBBaseContainer.HippyMonitorListener() {
                            @Override
                            public void onMonitor(int code, String extra) {
                                GRobotPopupWindow.handleMonitorEvent(code, extra);
                            }
                        });
                        newEmbeddedView.setBackgroundDrawable(null);
                        newEmbeddedView.setTag(tag());
                        // userData points back to this business so closeSession can unregister it
                        // from LifeCycle when the container is removed.
                        newEmbeddedView.userData = this;
                        newEmbeddedView.coreListener = this;
                        decorView.addView(newEmbeddedView, new ViewGroup.MarginLayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        JNIManager.onGRobotShow();
                        LifeCycle.put(this);
                        monitorKeyboard(act);
                    }
                } else {
                    // At most one popup per instance is shown; curShowingSessionWindow records it
                    // for closeSession and isCurrentPopupShowing.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        TLog.e(TAG, "showInternal popup already showing.");
                    } else {
                        TLog.d(TAG, "showInternal create GRobotPopupWindow.");
                        popupWindow = new GRobotPopupWindow(act, session, url, md5);
                        popupWindow.setSessionBusiness(this);
                        popupWindow.show();
                        curShowingSessionWindow = popupWindow;
                        monitorKeyboard(act);
                    }
                }
            }
            // Returns true for every native branch, including when an existing container is
            // reused.
            return true;
        } else {
            // Only reached when the open mode is not Default and fallbackUrl is not empty.
            if (session.openMode() == Logger.GalateaOpenMode.WebLayer.ordinal()) {
                return addWebview(ctx, session.fallbackUrl(), false);
            }
            // 开独立的webview页面
            Intent intent = IsolateWebViewActivityImpl.getOpenIntent(ctx, session.fallbackUrl(), session.isLandscape(), false, getSessionFallbackWebBgColor());
            ((Activity) ctx).startActivityForResult(intent, Const.FALLBACK_H5_URL_OPEN_REQUEST_CODE);
        }
        return true;
    }

    /**
     * Returns null when fallbackExtraParams is empty, has no "bgColor" key, holds an empty value,
     * or holds an unparsable colour; the missing key and the bad colour throw and are caught
     * below. For example, {"bgColor":"#FF000000"} yields the opaque black ARGB int.
     */
    @Nullable
    private Integer getSessionFallbackWebBgColor() {
        String params = session.fallbackExtraParams();
        if (params.isEmpty()) {
            return null;
        }
        try {
            JSONObject paramsJson = new JSONObject(params);
            String bgColor = paramsJson.getString("bgColor");
            if (bgColor.isEmpty()) {
                return null;
            }
            return Color.parseColor(bgColor);
        } catch (Exception e) {
            TLog.e(TAG, "parse fallback params error, content:" + params, e);
        }
        return null;
    }
    /**
     * Downloads the whitelist only when the "check_security" timestamp is older than
     * CHECK_TIME_INTERVAL. With no stored value the timestamp is 0, so 0 + 86,400,000 is far below
     * the current epoch millis and the download goes ahead.
     */
    protected void checkSecurityAgreementFromRemote() {
        Context ctx = AppContexts.host();
        if (ctx == null) {
            // 这个必定有
            TLog.d(TAG, "checkSecurityAgreementFromRemote, context is null.");
            return;
        }
        SharedPreferences preferences = ctx.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
        long lastCheck = preferences.getLong("check_security", 0);
        if (lastCheck + CHECK_TIME_INTERVAL > System.currentTimeMillis()) {
            TLog.d(TAG, "checkSecurityAgreementFromRemote, no expire.");
            return;
        }
        String dir = Files.getInnerFilesDir("grobot" + File.separator + DIR_INNER);
        String target = new File(dir, FILE_SECURITY_TEMP).getAbsolutePath();
        HTTPS.download("https://api.example/v3/sdk/setting/whitelist_v2", target, new HTTPS.BaseListener() {
            @Override
            public void onHttpResponse(int code, String outPath) {
                TLog.d(TAG, "checkSecurityAgreementFromRemote, code=" + code);
                // 只管下载 更新时间戳 使用时 该文件不在则判断无安全风险 下次启动再更新
                if (code == 0) {
                    File file = new File(outPath);
                    if (file.exists() && file.isFile()) {
                        synchronized (lock) {
                            File realFile = new File(dir, FILE_SECURITY);
                            // A directory occupying the target name is removed first, so the
                            // rename has a plain path to move onto.
                            if (realFile.exists()) {
                                if (!realFile.isFile()) {
                                    // delete it first
                                    Files.deleteRecursive(realFile);
                                }
                            }
                            boolean done = file.renameTo(realFile.getAbsoluteFile());
                            preferences.edit().putLong("check_security", System.currentTimeMillis()).apply();
                            TLog.d(TAG, "checkSecurityAgreementFromRemote, done=" + done);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns false only when the whitelist file was read through without finding a match. A
     * malformed URL, a missing file or a read error all return true.
     */
    protected boolean checkSecurityValid(String urlStr) {
        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException ex) {
            TLog.d(TAG, "checkSecurityValid failed, urlStr=" + urlStr + ", ex=" + ex);
            return true;
        }
        // check
        String dir = Files.getInnerFilesDir("grobot" + File.separator + DIR_INNER);
        boolean valid = true;
        File file = new File(dir, FILE_SECURITY);
        if (!file.exists() || !file.isFile()) {
            TLog.d(TAG, "checkSecurityValid failed, file error");
            return true;
        }
        // we just contain host
        String host = url.getHost() + "_nbValidHost";
        String md5 = Encrypt.md5(host);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            boolean found = false;
            while (line != null) {
                if (md5.equals(line)) {
                    found = true;
                    break;
                }
                line = reader.readLine();
            }
            valid = found;
        } catch (FileNotFoundException ex) {
            // 读取失败时按有效处理
        } catch (IOException ex) {
            TLog.d(TAG, "checkSecurityValid read failed, ex=" + ex);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                TLog.d(TAG, "checkSecurityValid failed, ex=" + ex);
            }
        }
        return valid;
    }

    /**
     * Registers the application context under slot 1 and starts FFI before NBCoreInit.initSDK. The
     * partition id is set before Files.getNBPath() is read for initSDK. populateHippyLogs selects
     * level 2 instead of 1, and XYExtendPackages is the only extra provider.
     */
    protected static void initNBCore(@NonNull Context ctx, Session session, String pathId, boolean populateHippyLogs, String envKey) {
        AppContexts.put(1, ctx.getApplicationContext());
        FFI.init(null); // 日志（LogImpl 写入 Coral）先于 NB core 启动
        List<HippyAPIProvider> thirdPartyAdapterList = new ArrayList<HippyAPIProvider>();
        thirdPartyAdapterList.add(new XYExtendPackages());
        Files.setPartitionId(pathId);
        Fonts.LoadExtraFonts(ctx);
        NBCoreInit.initSDK(ctx, Files.getNBPath(), session.moduleId(), session.debugNB(), populateHippyLogs ? 2 : 1, envKey, thirdPartyAdapterList, session.moduleId() + "-", new LogImpl());
    }

    /**
     * Stops the old listener before replacing it, so only one global-layout listener per instance
     * reports keyboard changes. The new listener may not register at all; see its constructor.
     */
    private void monitorKeyboard(Activity act) {
        synchronized (keyboardListenerLock) {
            if (keyboardListener != null) {
                keyboardListener.stopListen();
                keyboardListener = null;
            }
            keyboardListener = new KeyboardStatusListener(act, session.isNewActivity());
        }
    }

    /**
     * Runs at most once per instance. Teardown of the global session state (the CURRENT_SESSION
     * slot, VoiceService, FFI) happens only when the stored session is this very object. This is a
     * reference check, unlike the seqId checks elsewhere, so cleaning a stale business leaves its
     * replacement running.
     */
    public void cleanSession() {
        if (sessionCleaned) {
            TLog.e(TAG, "clean a session already cleaned!");
            return;
        }
        JNIManager.reportClose();
        if (session instanceof XYBaseSession) {
            JNIManager.onGRobotClose();
            TLog.i(TAG, "clean session, url:" + session.url());
        }
        FuncUtils.hideSoftkeyboard();
        NativeManager.getInstance().releaseKeyBoardListener();
        GRobotManager.onDestroy();
        Session currentSession = Sessions.get(Sessions.CURRENT_SESSION);
        if (currentSession == session) {
            Sessions.remove(Sessions.CURRENT_SESSION);
            VoiceService.onDestroy();
            FFI.release();
        }
        synchronized (keyboardListenerLock) {
            if (keyboardListener != null) {
                keyboardListener.stopListen();
                keyboardListener = null;
            }
        }
        sessionCleaned = true;
        // Clears the static pointer only when it still refers to this instance.
        if (currentBusiness == this) {
            TLog.i(TAG, "current business session cleaned, reset to null");
            currentBusiness = null;
        }
    }

    /**
     * New-activity sessions, or a null session, are closed by broadcast. Other sessions are closed
     * in a posted main-thread task, so the method returns true before any view is removed.
     */
    protected boolean closeSession(String from, String tag) {
        if (session == null || session.isNewActivity()) {
            return closeCoreActivity(from);
        }
        Context ctx = AppContexts.hostActivity();
        if (!(ctx instanceof Activity)) {
            TLog.d(TAG, "close no act");
            return false;
        }
        Activity act = (Activity) ctx;
        Threads.mainThread().post(new Runnable() {
            @Override
            public void run() {
                if (curShowingSessionWindow != null && curShowingSessionWindow.isShowing()) {
                    TLog.d(TAG, "close popup window");
                    curShowingSessionWindow.dismiss();
                    curShowingSessionWindow = null;
                }
                // Reads the mode stored by showInternal rather than the remote setting, so a
                // remote change after show does not alter which view is looked for.
                boolean useEmbedViewMode = GlobalUtil.getInstance().isUseEmbedViewMode();
                if (useEmbedViewMode) {
                    ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
                    View curEmbeddedView = decorView.findViewWithTag(tag);
                    // The container is matched by the tag argument, and its own userData decides
                    // which business is removed from LifeCycle.
                    if (curEmbeddedView instanceof NBBaseContainer) {
                        decorView.removeView(curEmbeddedView);
                        NBBaseContainer embeddedView = (NBBaseContainer) curEmbeddedView;
                        if (embeddedView.userData instanceof SessionBusiness) {
                            LifeCycle.remove((SessionBusiness<?>) embeddedView.userData);
                            embeddedView.userData = null;
                        }
                        TLog.i(TAG, "close embedded view, tag:" + tag);
                    }
                } else {
                    TLog.i(TAG, "not in embedded view mode");
                }

                if (!sessionCleaned) {
                    cleanSession();
                }
            }
        });
        return true;
    }

    /**
     * Returns true when the back press was consumed. When nothing inside consumed it, the session
     * is cleaned so the host can handle back normally.
     */
    public boolean onBackPressed(@NonNull FragmentActivity act) {
        TLog.d(TAG, "onBackPressed=" + session);
        boolean ret;
        if (session.isNewActivity()) {
            Fragment curFragment = act.getSupportFragmentManager().findFragmentByTag(tag());
            if (curFragment instanceof NBBaseFragment) {
                ret = ((NBBaseFragment) curFragment).onBackPressed();
            } else {
                ret = false;
            }
        } else {
            // popup window
            if (popupWindow != null && popupWindow.isShowing()) {
                TLog.d(TAG, "onBackPressed dismiss popup window");
                popupWindow.dismiss();
                popupWindow = null;
                ret = true;
            } else {
                Window window = act.getWindow();
                if (window != null) {
                    // closeWebview already cleans the session, so this returns before the shared
                    // cleanSession call below.
                    View exist = window.getDecorView().findViewWithTag(webviewTag());
                    if (exist != null) {
                        closeWebview(act);
                        return true;
                    }
                }
                ret = false;
            }
        }
        if (!ret) {
            // close this session's fragment
            cleanSession();
        }
        return ret;
    }

    public boolean download() {
        TLog.d(TAG, "downloadNBPackage");
        ConfigBean bean = ResManager.getInstance().checkAndDownloadRes(session.url(), session.md5(), session.pathId(), !session.isForce());
        TLog.d(TAG, "downloadNBPackage " + bean);
        // True only when ResManager returns a bean that reports no further download is needed; a
        // null bean counts as failure.
        return bean != null && !bean.requireDownload;
    }

    public boolean jump() {
        if (sessionCleaned) {
            TLog.e(TAG, "jump, session cleaned, ignore");
            return false;
        }
        Context ctx = AppContexts.hostActivity();
        if (ctx == null) {
            TLog.e(TAG, "jump no context");
            return false;
        }
        TLog.i(TAG, "jump, context=" + ctx + ", url:" + session.url() + ", md5:" + session.md5() + ", newActivity:" + session.isNewActivity());
        // The local bundle check is skipped for debug NB sessions and for any open mode other than
        // Default. Only when the check fails is a preloaded bundle tried.
        boolean nbExist = session.debugNB() ||
                session.openMode() != Logger.GalateaOpenMode.Default.ordinal() ||
                ResManager.getInstance().checkResExists(session.url(), session.md5(), session.pathId());
        if (!nbExist) {
            boolean foundPreloadNB = ResManager.getInstance().usePreloadBundleIfPossible(session.url(), session.md5(), session.pathId());
            if (foundPreloadNB) {
                TLog.i(TAG, "use preload bundle success");
            } else {
                TLog.e(TAG, "jump fail, file not exist");
                return false;
            }
        }
        // A new-activity session starts CoreActivityImpl; otherwise show is posted to the main
        // thread. The method returns true once this is dispatched, and the result of show is not
        // reported back.
        if (session.isNewActivity()) {
            ctx.startActivity(CoreActivityImpl.getOpenIntent(ctx, session));
            TLog.i(TAG, "jump start new activity");
        } else {
            TLog.i(TAG, "jump, post task to show");
            Threads.mainThread().post(new Runnable() {
                @Override
                public void run() {
                    show(ctx);
                }
            });
        }
        return true;
    }

    public void updateThisToCurrentIfPossible() {
        final Session curSession = Sessions.get(Sessions.CURRENT_SESSION);
        // Acts only when the stored current session has the same seqId. It stores this exact
        // object, so the later reference check in cleanSession can match.
        if (curSession != null && curSession.seqId() == session.seqId()) {
            Sessions.put(Sessions.CURRENT_SESSION, session);
            currentBusiness = this;
        } else {
            TLog.e(TAG, "updateThisToCurrentIfPossible, session seqId mismatch, cur:" + (curSession != null ? curSession.seqId() : "null") + ", new:" + session.seqId());
        }
    }

    @Override
    public void onPause(boolean isContainerFragment) {
        // Forwards only when the flag differs from isNewActivity. For example, a popup session
        // (false) ignores a callback with true... no wait: a popup session (false) forwards a
        // callback flagged true and ignores one flagged false.
        if (isContainerFragment == session.isNewActivity()) {
            return;
        }
        for (HippyAPIProvider provider : GlobalUtil.getInstance().getHippyPackages()) {
            if (provider instanceof XYExtendPackages) {
                ((XYExtendPackages)provider).onPause();
            }
        }
    }

    @Override
    public void onResume(boolean isContainerFragment) {
        if (isContainerFragment == session.isNewActivity()) {
            return;
        }
        for (HippyAPIProvider provider : GlobalUtil.getInstance().getHippyPackages()) {
            if (provider instanceof XYExtendPackages) {
                ((XYExtendPackages)provider).onResume();
            }
        }
    }

    @Override
    public void afterLoaded(boolean success, String msg) {
    }

    /**
     * Shows the session's own url and md5 through the same checks as showInternal.
     */
    public boolean show(Context ctx) {
        return showInternal(ctx, session.url(), session.md5());
    }

    public abstract void request();

    // 加载本地已有的包 (url/md5)，没有则用默认包
    protected abstract void loadExistPack();

    /**
     * Reports keyboard changes to NativeManager only when they change something: on first show,
     * when the style or the dip height changes while shown, and on hide. It holds the activity and
     * decor view weakly.
     */
    private static class KeyboardStatusListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Style last sent: true is code 0 and false is code 1, as passed to onKeyBoardShow.
         */
        boolean lastKeyboardWasNormal = false;
        boolean hasKeyboardBeenShown = false;
        int lastDiff = 0;
        /**
         * Reused on every layout pass instead of allocating a new Rect.
         */
        final Rect rtVisible = new Rect();
        final boolean isActivityMode;
        private WeakReference<Activity> activityRef;
        private WeakReference<View> decorViewRef;

        public KeyboardStatusListener(Activity act, boolean isActivityMode) {
            this.isActivityMode = isActivityMode;
            if (act == null) return;
            Window wd = act.getWindow();
            if (wd == null) return;
            // Listens only when the window's soft-input mode has the adjust-resize bit set;
            // otherwise both references stay null and onGlobalLayout is never registered.
            if ((wd.getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) !=
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                return;
            }
            View decorView = wd.getDecorView();
            activityRef = new WeakReference<>(act);
            decorViewRef = new WeakReference<>(decorView);
            startListen();
        }

        @Override
        public void onGlobalLayout() {
            Activity act = activityRef.get();
            View decorView = decorViewRef.get();
            if (act == null || decorView == null) {
                TLog.e(TAG, "onGlobalLayout, null instance, activity:" + act + ", decorView:" + decorView);
                return;
            }
            decorView.getWindowVisibleDisplayFrame(rtVisible);
            View rootView = decorView.getRootView();
            int rootHeight = rootView.getHeight();
            boolean isNormal = true;
            boolean isKeyboardShowing = false;
            int diffDip = 0;
            // On API 30 and later the IME inset's visibility decides. On older versions the
            // keyboard counts as showing when the gap below the visible frame exceeds 10% of the
            // root height: with a root of 2000 and a visible bottom of 1200, 800 > 200 means
            // showing, while a 120-pixel navigation bar gap does not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsets rootInsets = decorView.getRootWindowInsets();
                //为空则表示未打开键盘
                if (rootInsets != null && rootInsets.isVisible(WindowInsets.Type.ime())) {
                    isKeyboardShowing = true;
                }
            } else {
                //非常规判断，通过与顶部的距离判断
                if (rootHeight - rtVisible.bottom > rootHeight*0.1) {
                    isKeyboardShowing = true;
                }
            }
            if (isKeyboardShowing) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsets rootInsets = decorView.getRootWindowInsets();
                    if (rootInsets != null) {
                        Insets insets = rootInsets.getInsets(WindowInsets.Type.ime());
                        int visualHeightDiff = rootHeight - rtVisible.bottom;

                        //insets.bottom>0 && 距离底部超过10%高度 则认为是常规样式
                        isNormal = insets.bottom > 0 && visualHeightDiff > rootHeight*0.1;
                        diffDip = ViewUtils.px2dip(act, insets.bottom);
                    }
                }else{
                    //非常规判断，通过比例关系判断
                    int visualHeight = rtVisible.height();
                    int heightDiff = rootHeight - rtVisible.bottom;
                    int curRealHeight = rootHeight - ViewUtils.getStatusBarHeight(act);
                    // Pre-API 30 example: root 2000, status bar 80, visible top 0 and bottom 1880
                    // give heightDiff 120, visual 1880 and curRealHeight 1920. Then 1880/1920 ≈
                    // 0.98, and 40 < 48, so the style is 1. With bottom 1200 and top 80, 1120/1920
                    // ≈ 0.58, so the style is normal.
                    if ((heightDiff > 100) && ((float) visualHeight / curRealHeight > 0.85F) && ((curRealHeight - visualHeight) < (heightDiff * 0.4F))){
                        //如果不在navbar下面，以及高度大于100认为是打开键盘，以及可视区域占可用区域85%以上，以及变大的区域与键盘弹出的区域占比（0.4）认为对的
                        isNormal = false; //对话框样式
                    } else {
                        isNormal = true; //全屏样式
                    }

                    // Before API 30 a height is sent only in popup-window mode; activity and
                    // embedded modes send 0.
                    if (!isActivityMode && !GlobalUtil.getInstance().isUseEmbedViewMode()) {
                        diffDip = ViewUtils.px2dip(act, heightDiff);
                    }
                }
                if(hasKeyboardBeenShown){
                    if (lastKeyboardWasNormal != isNormal || lastDiff != diffDip) {
                        NativeManager.getInstance().onKeyBoardShow(true, isNormal ? 0 : 1, diffDip);
                        lastKeyboardWasNormal = isNormal;
                        lastDiff = diffDip;
                    }
                }else{
                    NativeManager.getInstance().onKeyBoardShow(true, isNormal ? 0 : 1, diffDip);
                    lastKeyboardWasNormal = isNormal;
                    hasKeyboardBeenShown = true;
                }
            } else {
                if (hasKeyboardBeenShown) {
                    // The hide event reuses the last reported style, then resets the state so the
                    // next show is treated as a first show.
                    NativeManager.getInstance().onKeyBoardShow(false, lastKeyboardWasNormal ? 0 : 1, 0);
                    lastKeyboardWasNormal = false;
                    hasKeyboardBeenShown = false;
                }
            }
            TLog.d(TAG, "toggle keyboard, shown: " + isKeyboardShowing + ", isNormal: " + isNormal + ", diff:" + diffDip);
        }

        /**
         * Registers only while the observer is alive; an exception is logged instead of being
         * thrown.
         */
        public void startListen() {
            View decorView = decorViewRef.get();
            if (decorView != null) {
                try {
                    ViewTreeObserver observer = decorView.getViewTreeObserver();
                    if (observer.isAlive()) {
                        observer.addOnGlobalLayoutListener(this);
                    }
                } catch (Exception e) {
                    TLog.e(TAG, "startListen failed", e);
                }
            }
        }

        /**
         * The decor view's observer keeps a reference to this listener until it is removed here,
         * so replacing or cleaning must call this.
         */
        public void stopListen() {
            // 未开始监听时引用为空
            View decorView = decorViewRef != null ? decorViewRef.get() : null;
            if (decorView != null) {
                try {
                    ViewTreeObserver observer = decorView.getViewTreeObserver();
                    if (observer.isAlive()) {
                        observer.removeOnGlobalLayoutListener(this);
                    }
                } catch (Exception e) {
                    TLog.e(TAG, "stopListen failed", e);
                }
            }
        }
    }
}
