/*
 * Initializes the native coral component. init stores the application context weakly, runs the
 * configured so loader, creates the cache and log directories, then passes the context and config
 * to native init. The order matters: when a loader is configured, the library is loaded before any
 * native method is called. The directories are also created before native init runs.
 */
package com.tencent.coral;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.coral.common.CoralSoLoader;
import com.tencent.coral.log.LogConfig;

import java.io.File;
import java.lang.ref.WeakReference;

public class CoralManager {

    private static WeakReference<Context> weakContext;

    /**
     * 全局初始化接口，先通过配置中的 SoLoader 加载 so，再创建日志目录，最后调用 native 初始化
     *
     * @param context 应用进程的上下文，我们内部都是使用 context.getApplicationContext() 来获取
     * @param config  组件初始化配置类
     * @return 初始化结果
     */
    public static boolean init(Context context, CoralInitConfig config) {
        weakContext = new WeakReference<>(context.getApplicationContext());

        CoralSoLoader loader = config.getLoader();
        // A null loader skips loading entirely; a loader that reports false aborts init before any
        // directory or native work happens.
        if (loader != null && !loader.loadLibrary()) {
            return false;
        }

        //在 native 初始化之前创建好日志目录
        initLogDir(config.getLogConfig());

        return nativeInit(weakContext.get(), config);
    }

    public static Context getContext() {
        // Requires a prior init call, since weakContext stays unset until then.
        return weakContext.get();
    }

    public static native boolean nativeInit(Context context, CoralInitConfig config);

    /**
     * @return 日志目录是否已存在或创建成功
     */
    private static boolean initLogDir(LogConfig config) {
        String logDir = config.logDir;
        String cacheDir = config.cacheDir;

        if (!TextUtils.isEmpty(cacheDir)) {
            File cacheDirFile = new File(cacheDir);
            if (!cacheDirFile.exists()) {
                cacheDirFile.mkdirs();
            }
        }

        if (!TextUtils.isEmpty(logDir)) {
            File dir = new File(logDir);
            if (!dir.exists()) {
                // Only a missing log directory affects the result; creating the cache directory is
                // attempted but its outcome is not checked.
                return dir.mkdirs();
            }
        }

        return true;
    }

    /**
     * 使用默认的 SoLoader 加载 so.
     */
    public static void loadSo() {
        new DefaultSoLoader().loadLibrary();
    }

    /**
     * 默认的 SoLoader 实现, 加载 coral 库
     */
    static class DefaultSoLoader implements CoralSoLoader {

        @Override
        public boolean loadLibrary() {
            System.loadLibrary("coral");
            return true;
        }

    }
}
