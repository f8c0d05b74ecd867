/*
 * Base business for XY-type module pages: it picks a pack, fetches newer pack info, downloads it
 * and opens the page exactly once. loadExistPack() fills session url/md5 from the stored pair or
 * the subclass's default pack and refreshes the open mode from FFI. request() starts the V2 loader
 * and schedules a timeout. onReceivePackInfo falls back from V2 to V1 to the local pack, or
 * decides between waiting behind a loading dialog and jumping with the local pack, then re-targets
 * the session and downloads. A successful download stores the pair and, in show mode, jumps;
 * hasJump makes later jumps no-ops. The loading dialog is created and shown only on the main
 * thread.
 */
package com.tencent.grobot.biz.xy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.Logger;
import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.HTTPS;
import com.tencent.grobot.api.system.Threads;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.pack.IPackLoader;
import com.tencent.grobot.pack.PackListener;
import com.tencent.grobot.pack.PackLoaderV1;
import com.tencent.grobot.pack.PackLoaderV2;
import com.tencent.grobot.pack.PackageInfo;
import com.tencent.grobot.system.FFI;
import com.tencent.grobot.ui.dialog.NBLoadingDialog;
import com.tencent.up.nb.core.resdownload.IResDealResultListener;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.FileUtil;
import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 休闲游相关的业务基类
 * @param <T> 会话类型
 */
public abstract class XYBaseBusiness<T extends XYBaseSession> extends SessionBusiness<T>
        implements IResDealResultListener, PackListener {

    private static final String TAG = "XYBaseBusiness";
    public static final String TAG_FG = "TAG_XY_FG";
    /**
     * Static, so a positive remote value set by any instance's constructor also applies to every
     * later request() in the process; it starts at 500 ms.
     */
    private static int fetchTimeOutMs = 500;

    /**
     * 拉起业务类型：预拉取包，展示页面
     */
    protected static final int TYPE_BUSINESS_PRELOAD = 0;
    /**
     * With TYPE_BUSINESS_PRELOAD, jumpToLocalPackage, onNBPackageDownloadSucc and
     * showLoadingDialog neither open the page nor show the dialog; only the pack is fetched and
     * stored.
     */
    protected static final int TYPE_BUSINESS_SHOW = 1;

    @Nullable
    protected NBLoadingDialog loadingDialog;

    /**
     * request() and onReceivePackInfo dereference both loaders, which this class never assigns, so
     * a subclass sets them before request() runs.
     */
    protected PackLoaderV2 v2Loader; //新拉取url包逻辑
    protected PackLoaderV1 v1Loader; //保底拉取url包接口访问逻辑

    protected boolean needShowLoadingPage = true; //是否显示加载页面
    protected int businessType = TYPE_BUSINESS_SHOW;
    /**
     * Once set by a successful jump, every later jump() returns false without touching the dialog;
     * no shown code clears it.
     */
    protected final AtomicBoolean hasJump = new AtomicBoolean(false); //标记是否已jump
    /**
     * Reset by request() and set once a final pack-info result arrives, which turns the pending
     * timeout into a no-op.
     */
    private boolean packageInfoFetched = false; //是否已拉取远程包

    /**
     * Runs on the background thread fetchTimeOutMs after request(). If no result has come yet, it
     * opens the local pack; a later result is still processed, and hasJump stops a second jump.
     */
    private final Runnable timeOutRunnable = () -> {
        //拉取包超时直接拉起本地包
        if (packageInfoFetched) return;
        TLog.i(TAG, "Fetch timed out, jump now");
        jumpToLocalPackage();
    };

    public XYBaseBusiness(@NonNull T session) {
        super(session);
        try {
            // A missing or non-numeric value lands in the catch, and zero or negative values are
            // skipped; in both cases the previous timeout is kept.
            final int timeout = Integer.parseInt(GRobot.getStringFromRemote("XYApiTimeout"));
            if (timeout > 0) {
                fetchTimeOutMs = timeout;
                TLog.i(TAG, "update time out to " + fetchTimeOutMs);
            }
        } catch (Throwable t) {
            TLog.e(TAG, "parse time out fail!");
        }
    }

    /**
     * 检查本地页面资源缓存是否有效
     * @param info nb模块页面资源描述
     * @return 缓存资源是否可用
     */
    private boolean checkCacheFileValid(PackageInfo info) {
        TLog.d(TAG, "checkCacheFileValid");
        if (info == null) {
            return false;
        } else {
            // The file is looked up under the session's pathId. A missing file fails, an absent
            // expected MD5 passes without hashing, and an empty, different or failed hash fails.
            final String fullName = FileUtil.getLocalFilePath(session.pathId(), info.fileName);
            final File file = new File(fullName);
            if (!file.exists()) {
                // 资源文件不存在
                TLog.d(TAG, "file no exist, file=" + fullName);
                return false;
            }
            if (TextUtils.isEmpty(info.fileMD5)) {
                // 无md5则无法校验，认为正确
                return true;
            }
            try {
                final String md5 = MD5Util.getFileMD5(fullName);
                TLog.d(TAG, "checkCacheFileValid md5=" + md5);
                if (TextUtils.isEmpty(md5)) {
                    return false;
                }
                if (!md5.equals(info.fileMD5)) {
                    return false;
                }
                TLog.d(TAG, "checkCacheFileValid ok.");
                return true;
            } catch (Exception e) {
                TLog.d(TAG, "checkCacheFileValid, ex=" + e);
                return false;
            }
        }
    }

    /**
     * 格式化文件的大小
     * @param size 文件大小
     * @return 字符串表示的文件大小
     */
    private String formatFileSize(long size) {
        // Binary units with two decimals, using Locale.US so the separator is always a dot: 1023
        // gives "1023B", 1536 gives "1.50KB", and 3145728 gives "3.00MB".
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024.0));
    }

    private PackageInfo getLocalPackageInfo() {
        final Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }
        // The local resource MD5 stored for pathId serves both as the file name and as urlMD5; the
        // version is looked up by the pathId/fileName path.
        String fileName = ResManager.getInstance().getLocalResMD5("jsbundle", session.pathId());
        String filePath = session.pathId() + File.separator + fileName;
        PackageInfo pkgInfo = new PackageInfo();
        pkgInfo.versionNo = ResManager.getInstance().getLocalResVersion("jsbundle", filePath);
        pkgInfo.urlMD5 = ResManager.getInstance().getLocalResMD5("jsbundle", session.pathId());
        pkgInfo.fileName = fileName;
        TLog.d(TAG, "getLocalPackageInfo md5 " + pkgInfo.urlMD5 + " version " + pkgInfo.versionNo + " fileName " + pkgInfo.fileName);
        return pkgInfo;
    }

    /**
     * 拉取远程包失败或超时时，使用本地包拉起页面
     */
    private void jumpToLocalPackage() {
        if (businessType == TYPE_BUSINESS_PRELOAD) {
            return; // 预拉取不拉起页面
        }
        // In Default open mode, a missing url or md5 leaves nothing to open, so the dialog is
        // shown and native code gets global callback 1003. In any other mode, jump() is attempted
        // even without a pack.
        if ((TextUtils.isEmpty(session.url()) || TextUtils.isEmpty(session.md5()))
                && session.openMode() == Logger.GalateaOpenMode.Default.ordinal()) {
            TLog.e(TAG, "No exist pack.");
            showLoadingDialog(); // 无可用包时显示加载页面
            JNIManager.globalCallback(1003, "No exist pack.");
        } else {
            jump();
        }
    }

    /**
     * nb包下载完成，准备预拉起页面事宜
     */
    private void onNBPackageDownloadSucc() {
        TLog.d(TAG, "onNBPackageDownloadSucc, url=" + session.url() + ", md5=" + session.md5());
        final Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }
        // 更新配置
        final SharedPreferences sp = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = sp.edit();
        ed.putString("url_module_" + session.pathId(), session.url());
        ed.putString("md5_module_" + session.pathId(), session.md5());
        ed.apply();

        if (businessType == TYPE_BUSINESS_SHOW) {
            jump(); //拉起页面
        }
    }

    /**
     * 检测拉取的page是否是最新或者未下载
     * @param pkgInfo 新拉取的page描述包
     * @return 本地缓存无效或与新包不同时返回true
     */
    private boolean packageChanged(PackageInfo pkgInfo) {
        // A locally valid pack counts as changed only if it differs from the remote description by
        // PackageInfo.equals; a missing or corrupt local pack always counts as changed.
        final PackageInfo current = getLocalPackageInfo();
        if (checkCacheFileValid(current)) {
            return !current.equals(pkgInfo);
        }
        return true;
    }

    /**
     * 从FFI缓存更新打开模式和降级页面参数
     */
    private void updateOpenModeFromFFICache() {
        Logger.GalateaOpenMode openMode = FFI.GetCurOpenMode();
        // The open mode is stored as an ordinal, which jumpToLocalPackage compares against
        // Default.ordinal().
        if (session.isNewActivity() && openMode == Logger.GalateaOpenMode.WebLayer) {
            // 新Activity模式下不使用WebLayer，改为WebPage
            openMode = Logger.GalateaOpenMode.WebPage;
            TLog.w(TAG, "activity mode is NewActivity, open mode is WebLayer, force to WebPage");
        }
        session.openMode(openMode.ordinal());
        session.fallbackUrl(FFI.GetCurFallbackH5Url());
        session.fallbackExtraParams(FFI.GetCurFallbackExtraParams());
    }

    /**
     * 加载成功后上报更新器
     */
    @Override
    public void afterLoaded(boolean success, String bundleId) {
        // The report goes out only on success when the stored download URL, openid and gameId are
        // all non-empty; a JSON error drops it silently, and the response code is only logged.
        if (success) {
            final Context context = AppContexts.host();
            if (null == context) {
                return;
            }
            SharedPreferences sp = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
            String url = sp.getString("url_module_" + session.pathId(), "");
            String openId = session.openid();
            String gameId = session.gameId();
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(gameId)) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(bundleId)) {
                    jsonObject.put("bundleId", bundleId);
                }
                jsonObject.put("downloadUrl", url);
                jsonObject.put("game_id", gameId);
                jsonObject.put("open_id", openId);
                jsonObject.put("report_type", 1005); //上报类型 1005 更新包上报
                jsonObject.put("status", "success");
                jsonObject.put("os", "Android");
            } catch (JSONException e) {
                return;
            }

            StringBuilder stringBuilder = new StringBuilder();
            // A debug value of 1 selects the staging report host.
            if (session.debug() == 1) {
                stringBuilder.append("https://staging.report.example");
            } else {
                stringBuilder.append("https://report.example");
            }
            stringBuilder.append("/native/sdk/log/report");
            HTTPS.post(stringBuilder.toString(), jsonObject, new HTTPS.BaseListener() {
                @Override
                public void onHttpResponse(int responseCode, String responseBody) {
                    TLog.d(TAG, "report updater, code:" + responseCode);
                }
            });
        }
    }

    /**
     * 清理业务模块
     */
    @Override
    public void close() {
        super.close();
        // The null check guards closeSession, which needs the module name; super.close() has
        // already run by then.
        if (session != null) {
            final String moduleName = session.moduleName();
            final boolean result = closeSession(moduleName, TAG_FG);
            TLog.d(TAG, "close, module=" + moduleName + ", done=" + result);
        }
    }

    /**
     * 关闭加载对话框
     */
    protected void dismissLoadingDialog() {
        // Dismissal is always posted to the main thread, so loader, download and timeout callbacks
        // on other threads can call this method.
        Threads.mainThread().post(this::dismissLoadingDialogSync);
    }

    protected void dismissLoadingDialogSync() {
        TLog.i(TAG, "dismissLoadingDialog, dialog is " + loadingDialog);
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public boolean download() {
        ResManager.getInstance().addListener(this);
        final boolean downloading = super.download();
        // A true result from super.download skips waiting for a finish event and goes straight to
        // the same success path that onResDownloadFinish uses.
        if (downloading) {
            onNBPackageDownloadSucc();
        }
        return downloading;
    }

    @Override
    public boolean jump() {
        // A cleaned session cancels the jump and removes any dialog. After a successful jump,
        // later calls are ignored. A failed jump shows the dialog, so the user waits for the
        // download, whose success path calls jump() again.
        if (sessionCleaned) {
            TLog.w(TAG, "jump cancelled, the session has been cleaned");
            dismissLoadingDialog();
            return false;
        }
        if (hasJump.get()) {
            TLog.w(TAG, "jump at second time, ignore");
            return false;
        }
        final boolean jumping = super.jump();
        if (jumping) {
            dismissLoadingDialog();
            hasJump.set(true);
        } else {
            showLoadingDialog();
        }
        return jumping;
    }

    /**
     * 从本地缓存获取最近的页面缓存包描述信息
     */
    @Override
    protected void loadExistPack() {
        final Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }

        final SharedPreferences sp = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
        String url = sp.getString("url_module_" + session.pathId(), "");
        String md5 = sp.getString("md5_module_" + session.pathId(), "");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            // loadDefaultPack() returns the URL at index 0 and the MD5 at index 1.
            String[] defaultPack = loadDefaultPack();
            url = defaultPack[0];
            md5 = defaultPack[1];
        }

        session.url(url);
        session.md5(md5);

        boolean isDebug = session.debug() == 1;
        FFI.fetchLogConfig(isDebug, true);
        updateOpenModeFromFFICache();
        TLog.i(TAG, "load exist pack url: " + url
                + " || md5: " + md5
                + " || openMode: " + session().openMode()
                + " || fallbackUrl: " + session().fallbackUrl());
    }

    @Override
    public boolean onBackPressed(@NonNull FragmentActivity fa) {
        TLog.d(TAG, "onBackPressed=" + session);
        // Cleaning the session makes a later jump(), for example from a download that finishes
        // afterwards, cancel instead of opening the page.
        cleanSession();
        return false;
    }

    @Override
    public void onResDownloadProgress(String url, long currentSize, long totalSize) {
        // 主线程更新进度
        Threads.mainThread().post(() -> {
            if (loadingDialog != null) {
                // currentSize*100 is computed in long before dividing: 512 of 2048 gives 25. A
                // totalSize of 0 gives 0 instead of dividing by zero.
                final int progress = totalSize != 0 ? (int) (currentSize * 100 / totalSize) : 0;
                loadingDialog.setProgress(progress);
                String size = "[已下载 " + formatFileSize(currentSize) + " / " + formatFileSize(totalSize) + "]";
                String message = "组件更新中..." + size;
                loadingDialog.setMessage(message);
            }
        });
    }

    @Override
    public void onResDownloadFinish(String url, int code, String filePath) {
        TLog.d(TAG, "onResDownloadFinish state = " + code);
        // A failed download is only logged: no callback is sent and no dialog changes here, and
        // the listener is removed in either case.
        if (code >= 0) {
            TLog.i(TAG, "onResDownloadFinish url = " + url + " done!");
            if (url.equals(session.url())) {
                onNBPackageDownloadSucc();
            }
        } else { // case no pack or download error
            TLog.e(TAG, "onResDownloadFinish fail, url:" + url + ",path:" + filePath + ", state:" + code);
        }
        ResManager.getInstance().removeListener(this);
    }

    @Override
    public void onReceivePackInfo(IPackLoader iPackLoader, int code, PackageInfo packageInfo, boolean forceUpdate) {
        if (code != 0) {
            // The failure chain: V2 failure starts V1, and V1 failure marks the fetch done, so the
            // timeout stays quiet, and opens the local pack. A failure from any other loader just
            // returns.
            if (iPackLoader == v2Loader) {
                // V2 拉取失败之后才使用 V1 兜底
                TLog.e(TAG, "v2 download error, try v1 loader, code=" + code);
                v1Loader.request();
            }
            if (iPackLoader == v1Loader) {
                // V1 拉取失败之后使用离线包兜底
                packageInfoFetched = true;
                TLog.e(TAG, "v1 loader failed, use local package");
                jumpToLocalPackage();
                // If the local jump did not succeed, the dialog it may have shown is dismissed,
                // leaving no page and no dialog.
                if (!hasJump.get()) {
                    dismissLoadingDialog();
                }
            }
            return;
        }
        packageInfoFetched = true;
        TLog.d(TAG, "onReceivePackInfo md5 " + packageInfo.fileMD5 + " version: "
                + packageInfo.versionNo + " fileName " + packageInfo.fileName
                + " forced " + forceUpdate);
        // 是否使用新包
        boolean useNew = forceUpdate || businessType == TYPE_BUSINESS_SHOW;
        // 远程下发的url包地址
        final String downloadUrl = packageInfo.downloadUrl;
        // Returning here leaves packageInfoFetched set, so neither this result nor the timeout
        // opens the page.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        if (!useNew) {
            return;
        }

        // 远程下发的path和版本信息 v2接口
        final boolean pkgChanged = packageChanged(packageInfo);
        final boolean needDownload = !ResManager.getInstance().isBundlePackagePreloaded(packageInfo.downloadUrl, packageInfo.fileMD5, session.pathId());
        // Only a forced, changed pack that is not already preloaded makes the user wait behind the
        // dialog. Every other case jumps now, while url/md5 still hold the local pair, because
        // they are re-targeted only below.
        if (pkgChanged && needDownload && forceUpdate)
        {
            showLoadingDialog();
        } else {
            TLog.i(TAG, String.format("pkgChanged: %b, needDownload: %b, isForced: %b, use local package",
                    pkgChanged, needDownload, forceUpdate));
            jumpToLocalPackage();
        }
        session.url(downloadUrl);
        session.md5(packageInfo.fileMD5);
        // An unchanged pack is treated as already downloaded: the pair is stored again, and jump()
        // is a no-op if the page has already opened.
        if (pkgChanged) {
            download();
        } else {
            onNBPackageDownloadSucc();
        }
    }

    @Override
    public void request() {
        FFI.fetchLogConfig(session.debug() == 1, false);
        // The flag is reset before V2 starts and before the timeout is scheduled, so a timeout
        // from this request only sees results that arrive after it.
        packageInfoFetched = false;
        v2Loader.request();
        Threads.bgThread().postDelayed(timeOutRunnable, fetchTimeOutMs);
    }

    /**
     * 等待页面加载完成弹出动画
     */
    protected void showLoadingDialog() {
        // When needShowLoadingPage is false, or for a preload, every show is suppressed, including the
        // no-pack case.
        if (!needShowLoadingPage || businessType == TYPE_BUSINESS_PRELOAD) {
            TLog.i(TAG, "show loading dialog, needShowLoadingPage is false, skip");
            return;
        }
        // 避免在其他线程调用，导致出错
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Threads.mainThread().post(this::showLoadingDialog);
            return;
        }
        TLog.i(TAG, "show loading dialog: " + loadingDialog);
        // The dialog is created once and reused. Its back button dismisses it and cleans the
        // session, which cancels any later jump.
        if (null == loadingDialog) {
            loadingDialog = new NBLoadingDialog(AppContexts.hostActivity());
            loadingDialog.setOnBackClickListener((dialog, which) -> {
                TLog.i(TAG, "loading dialog back pressed, close now");
                dismissLoadingDialog();
                cleanSession();
            });
        }
        loadingDialog.show();
    }

    /**
     * 获取默认包信息
     * @return 默认包的url和md5
     */
    protected abstract String[] loadDefaultPack();

    @Override
    public String tag() {
        return TAG_FG;
    }
}
