/*
 * Opens a third-party module page from a config string and keeps it supplied with the newest
 * downloaded pack. open() parses the config into a session and registers it as the current
 * session. It resolves a cached pack from SharedPreferences, jumps at once if one exists, then
 * fetches a new pack. For type 0 it downloads session.url directly; otherwise it asks a
 * PackLoaderNB, whose answer arrives in onReceivePackInfo and starts the download. The session
 * carries two pairs: url/md5 for the pack being fetched and cacheUrl/cacheMd5 for the pack that
 * show() opens. A finished download becomes the shown pack only while no cached pack exists, and
 * every outcome is reported to native code through JNIManager callbacks.
 */
package com.tencent.grobot.biz.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.grobot.api.common.Const;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.SessionsException;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.pack.IPackLoader;
import com.tencent.grobot.pack.PackListener;
import com.tencent.grobot.pack.PackLoaderNB;
import com.tencent.grobot.pack.PackageInfo;
import com.tencent.up.nb.core.resdownload.IResDealResultListener;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 处理第三方（非休闲游加载）nb模块显示业务
 */
public final class OtherBusiness extends SessionBusiness<OtherSession>
        implements IResDealResultListener, PackListener {

    private static final String TAG = "OtherEnterManager";
    private static final String TAG_FG = "TAG_OTHER_FG";

    /**
     * Static, so it is shared by every instance; no shown code sets it back to false, so it stays
     * true for the rest of the process once set.
     */
    private static final AtomicBoolean sOtherSDKInited = new AtomicBoolean(false);

    public OtherBusiness(@NonNull OtherSession session) {
        super(session);
    }

    /**
     * 关闭某个页面
     * @param moduleName 模块名
     */
    public static void close(String moduleName) {
        // closeCoreActivity's result picks the native callback: 0 with an empty message when a
        // page was closed, the no-view error otherwise.
        final boolean result = closeCoreActivity(moduleName);
        if (result) {
            JNIManager.nbCloseCallback(0, "");
        } else {
            JNIManager.nbCloseCallback(Const.ERROR_CODE_NB_NO_VIEW, Const.ERROR_MSG_NB_NO_VIEW);
        }
    }

    private void initOtherSDK() {
        final Context context = AppContexts.host();
        // The context check comes before the flag check, so a missing host context throws even
        // after an earlier successful call.
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }
        if (sOtherSDKInited.get()) {
            return;
        }
        sOtherSDKInited.set(true);
    }

    private boolean needJump() {
        // True while either half of the cached pair is empty, meaning no pack has been shown yet;
        // the download paths use it to decide whether a freshly fetched pack should become the
        // shown one.
        return TextUtils.isEmpty(session.cacheUrl()) || TextUtils.isEmpty(session.cacheMd5());
    }

    /**
     * 入口
     *
     * @param config nb的配置
     */
    public static void open(String config) {
        TLog.d(TAG, "open called");
        // An empty config is reported as an empty-module error before the host context is even
        // looked up.
        if (TextUtils.isEmpty(config)) {
            JNIManager.nbOpenCallback(Const.ERROR_CODE_NB_EMPTY_MODULE, Const.ERROR_MSG_NB_EMPTY_MODULE); ///moduleId/moduleName为空
            return;
        }

        final Context context = AppContexts.host();
        if (context == null) {
            // 连接context设置都做不了 直接返回
            TLog.d(TAG, "open no context");
            JNIManager.nbOpenCallback(Const.ERROR_CODE_NB_INIT_FAILED, Const.ERROR_MSG_NB_INIT_FAILED); ///SDK未初始化
            return;
        }

        try {
            final OtherSession session = OtherSession.parse(config);
            // The session is registered before preload setup and business creation, so anything
            // that looks up the current session during those steps finds this one.
            Sessions.put(Sessions.CURRENT_SESSION, session);

            // 初始化预下载功能
            initNBCore(context, session, session.moduleName(), true,
                    Files.getInnerFilesDir("grobot" + File.separator + "preload"));

            final OtherBusiness business = new OtherBusiness(session);
            business.initOtherSDK();
            TLog.d(TAG, config);

            business.checkSecurityAgreementFromRemote();

            // 先尝试加载本地已经下载过的包，没有则使用本地预置的默认包
            business.loadExistPack();
            // This is the negation of needJump(): jump straight away to the cached or default pack
            // when both halves are known, and still fetch a newer pack below.
            if (!TextUtils.isEmpty(session.cacheUrl())
                    && !TextUtils.isEmpty(session.cacheMd5())) {
                business.jump();
            }
            // 拉起type的2种类型处理
            // type =0 直接url加载资源 / type其他值 到服务器请求加载资源
            if (session.type() == 0) {
                business.download();
            } else {
                business.request();
            }
        } catch (SessionsException e) {
            TLog.d(TAG, "open failed, ex=" + e);
            // 业务方没有传moduleId或者moduleName就无法拉起nb页面
            JNIManager.nbOpenCallback(Const.ERROR_CODE_NB_EMPTY_MODULE, Const.ERROR_MSG_NB_EMPTY_MODULE);
        }
    }

    @Override
    public boolean download() {
        // The listener is registered before super.download so the finish event reaches
        // onResDownloadFinish, which removes it again on both success and failure.
        ResManager.getInstance().addListener(this);
        final boolean downloading = super.download();
        // open() has already jumped when a cached pack was there
        if (downloading && needJump()) {
            // Promotes the fetched pair to the cached pair, so show() opens the pack that was just
            // fetched.
            session.cacheUrl(session.url());
            session.cacheMd5(session.md5());
            jump();
        }
        return downloading;
    }

    @Override
    public boolean jump() {
        // The security check looks at the fetched url, not at the cached url that is actually
        // opened.
        if (!checkSecurityValid(session.url())) {
            TLog.d(TAG, "invalid url to jump.");
            return false;
        }
        // super.jump checks the pack that show() opens: the cached pair, which open() may jump to
        // while url/md5 name the pack being fetched.
        final String url = session.url(), md5 = session.md5();
        // The cached pair is swapped into url/md5 only for the duration of super.jump().
        session.url(session.cacheUrl());
        session.md5(session.cacheMd5());
        final boolean jumping = super.jump();
        // Restoring url/md5 keeps onResDownloadFinish's comparison of the finished URL against
        // session.url() pointed at the download in progress.
        session.url(url);
        session.md5(md5);
        if (!jumping) {
            JNIManager.nbOpenCallback(Const.ERROR_CODE_NB_INIT_FAILED, Const.ERROR_MSG_NB_INIT_FAILED); ///SDK未初始化
        }
        return jumping;
    }

    @Override
    protected void loadExistPack() {
        final Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }
        String pathId = session().pathId();

        // With no pathId both cache fields are cleared, so needJump() stays true and the first
        // completed download becomes the shown pack.
        if (TextUtils.isEmpty(session.pathId())) { //pathId为空
            session.cacheUrl("");
            session.cacheMd5("");
        } else {
            final SharedPreferences sp = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
            final String url = sp.getString("url_module_" + pathId, "");
            final String md5 = sp.getString("md5_module_" + pathId, "");
            // A previously downloaded pair is preferred. Otherwise the default_ keys are read; if
            // those are also absent, both fields end up empty and needJump() is true.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
                session.cacheUrl(url);
                session.cacheMd5(md5);
            } else {
                session.cacheUrl(sp.getString("default_url_module_" + pathId, ""));
                session.cacheMd5(sp.getString("default_md5_module_" + pathId, ""));
            }
        }
    }

    @Override
    public void onReceivePackInfo(IPackLoader loader, int errorCode, PackageInfo pkgInfo, boolean isForce) {
        switch (errorCode) {
            // Code 0 is success: the reported URL, MD5 and force flag replace the session's fetch
            // target before download() starts. Any other code produces the fetch-failed callback.
            case 0: {
                // 下载更新包
                session.url(pkgInfo.downloadUrl);
                session.md5(pkgInfo.fileMD5);
                session.isForce(isForce);
                download();

                break;
            }
            default: {
                JNIManager.nbOpenCallback(Const.ERROR_CODE_NB_FETCH_FAILED, "fetch url parse respone"); //拉取url解析返回包错误代码1103
                break;
            }
        }
    }

    @Override
    public void onResDownloadProgress(String url, long currentSize, long totalSize) {
    }

    @Override
    public void onResDownloadFinish(String url, int code, String filePath) {
        TLog.d(TAG, "onResDownloadFinish state = " + code);
        // A code of 0 or above means success. Finishes for URLs other than the current fetch
        // target are ignored, but the listener is still removed below.
        if (code >= 0) { //下载更新包成功
            if (url.equals(session.url())) {
                final Context context = AppContexts.host();
                if (context == null) {
                    throw new IllegalStateException("context is null.");
                }
                final SharedPreferences sp = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
                final SharedPreferences.Editor ed = sp.edit();
                // These keys are the ones loadExistPack() reads, so the next open() starts from
                // this pack.
                ed.putString("url_module_" + session.pathId(), session.url());
                ed.putString("md5_module_" + session.pathId(), session.md5());
                ed.apply();
                if (needJump()) { /////当前没有页面资源需要跳转
                    session.cacheUrl(session.url());
                    session.cacheMd5(session.md5());
                    jump();
                }
            }
        } else {
            // A failed download is reported to native code, whether or not a cached pack is
            // already showing.
            JNIManager.nbOpenCallback(Const.ERROR_CODE_NB_DOWNLOAD_FAILED, Const.ERROR_MSG_NB_DOWNLOAD_FAILED);
        }
        ResManager.getInstance().removeListener(this);
    }

    @Override
    public String tag() {
        return TAG_FG;
    }

    @Override
    public void request() {
        // The loader is built from the session's request URL and answers through onReceivePackInfo
        // on this object.
        PackLoaderNB loader = new PackLoaderNB(session.requestUrl());
        loader.listener(this);
        loader.request();
    }

    @Override
    public boolean show(Context ctx) {
        // show() opens the cached pair, never url/md5, and reports 0 or the init-failed error to
        // native code.
        final boolean opened = showInternal(ctx, session.cacheUrl(), session.cacheMd5());
        if (opened) {
            JNIManager.nbOpenCallback(0, "");
        } else {
            JNIManager.nbOpenCallback(Const.ERROR_CODE_NB_INIT_FAILED, Const.ERROR_MSG_NB_INIT_FAILED); ///SDK未初始化
        }
        return opened;
    }
}
