/*
 * Puts a directory at the front of a class loader's native library search path by rewriting the
 * loader's internal fields through reflection, so libraries in that directory are found before the
 * original ones. installNativeLibraryABI builds folderPath/cpuABI and checks it and the loader.
 * installNativeLibraryPath then picks one of four nested installers by API level. The V25 and V23
 * installers fall back to the next older one when they throw. Each installer drops an existing
 * copy of the directory before inserting it, so calling again with the same directory keeps a
 * single entry.
 */
package com.tencent.grobot.sdkfix.impl.tinker;

import android.os.Build;

import com.tencent.grobot.sdkfix.impl.PatchLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TinkerLoadLibrary {
    private static final String TAG = "Tinker.LoadLibrary";

    /**
     * Used below API 14. These loaders keep the search path both as a colon-separated libPath
     * string and as a libraryPathElements list, so this installer rewrites both with the new
     * directory first.
     */
    private static final class V4 {
        private static void install(ClassLoader classLoader, File distDir) throws Throwable {
            String libPathStr = distDir.getPath();
            Field pathField = ShareReflectUtil.findField(classLoader, "libPath");
            String originLibPathStr = (String) pathField.get(classLoader);
            StringBuilder sb = new StringBuilder(libPathStr);
            // Rebuilds the string with distDir first and every other old entry after it, in order.
            // For example, libPath "/a:/p:/b" with distDir "/p" becomes "/p:/a:/b".
            String[] originLibPaths = originLibPathStr.split(":");
            for (String originLibPath : originLibPaths) {
                if (originLibPath != null && !libPathStr.equals(originLibPath)) {
                    sb.append(':').append(originLibPath);
                }
            }
            pathField.set(classLoader, sb.toString());
            Field libraryPathElementsField = ShareReflectUtil.findField(classLoader, "libraryPathElements");
            List<String> libPaths = (List) libraryPathElementsField.get(classLoader);
            Iterator<String> iterator = libPaths.iterator();
            // Only the first matching entry is removed before the directory is reinserted at index
            // 0, so a list that held it once still holds it once.
            while (iterator.hasNext()) {
                String libPath = iterator.next();
                if (libPathStr.equals(libPath)) {
                    iterator.remove();
                    break;
                }
            }
            libPaths.add(0, libPathStr);
            libraryPathElementsField.set(classLoader, libPaths);
        }
    }

    /**
     * Used for API 14 to 22, where pathList holds nativeLibraryDirectories as a File array. An
     * array cannot grow, so a new one is built and swapped in.
     */
    private static final class V14 {
        private static void install(ClassLoader classLoader, File distDir) throws Throwable {
            Object dexPathList = ShareReflectUtil.findField(classLoader, "pathList").get(classLoader);
            Field nativeLibDirField = ShareReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
            File[] origNativeLibDirs = (File[]) nativeLibDirField.get(dexPathList);
            // Every entry equal to distDir is dropped, not just the first. For example, [/a, /p]
            // with distDir /p yields [/p, /a].
            List<File> newNativeLibraryDirectories = new ArrayList<>(origNativeLibDirs.length + 1);
            newNativeLibraryDirectories.add(distDir);
            for (File origNativeLibDir : origNativeLibDirs) {
                if (!distDir.equals(origNativeLibDir)) {
                    newNativeLibraryDirectories.add(origNativeLibDir);
                }
            }
            nativeLibDirField.set(dexPathList, newNativeLibraryDirectories.toArray(new File[0]));
        }
    }

    /**
     * Used for API 23 and 24, and as the V25 fallback. Lookups here go through the
     * nativeLibraryPathElements array, so it must be rebuilt or the new directory would not be
     * searched.
     */
    private static final class V23 {
        private static void install(ClassLoader classLoader, File folder) throws Throwable {
            Object dexPathList = ShareReflectUtil.findField(classLoader, "pathList").get(classLoader);
            Field nativeLibDirField = ShareReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
            List<File> origNativeLibDirs = (List) nativeLibDirField.get(dexPathList);
            // A null field is replaced by a local list that is never stored back. In that case
            // only the rebuilt elements carry the folder. A non-null list is the loader's own
            // instance, so the removal and the insert below change it directly.
            if (origNativeLibDirs == null) {
                origNativeLibDirs = new ArrayList<>(2);
            }
            Iterator<File> libDirIt = origNativeLibDirs.iterator();
            while (libDirIt.hasNext()) {
                File libDir = libDirIt.next();
                if (folder.equals(libDir)) {
                    libDirIt.remove();
                    break;
                }
            }
            origNativeLibDirs.add(0, folder);
            Field systemNativeLibraryDirectoriesField = ShareReflectUtil.findField(dexPathList, "systemNativeLibraryDirectories");
            List<File> origSystemNativeLibraryDirectories = (List) systemNativeLibraryDirectoriesField.get(dexPathList);
            if (origSystemNativeLibraryDirectories == null) {
                origSystemNativeLibraryDirectories = new ArrayList<>(2);
            }
            // App directories, with the folder first, come before system directories. For example,
            // app [/p, /a] and system [/s] give [/p, /a, /s].
            List<File> newNativeLibraryDirectories = new ArrayList<>((origNativeLibDirs.size() + origSystemNativeLibraryDirectories.size()) + 1);
            newNativeLibraryDirectories.addAll(origNativeLibDirs);
            newNativeLibraryDirectories.addAll(origSystemNativeLibraryDirectories);
            // This overload takes the directory list, a File argument passed as null, and a list
            // that collects IOExceptions raised while the elements are built.
            Method makeElements = ShareReflectUtil.findMethod(dexPathList, "makePathElements", List.class, File.class, List.class);
            List<IOException> suppressedExceptions = new ArrayList<>();
            Object[] nativeLibraryPathElements = (Object[]) makeElements.invoke(dexPathList, newNativeLibraryDirectories, null, suppressedExceptions);
            Field pathElementsField = ShareReflectUtil.findField(dexPathList, "nativeLibraryPathElements");
            pathElementsField.set(dexPathList, nativeLibraryPathElements);
        }
    }

    /**
     * Same as V23 except that makePathElements is looked up with a single List parameter. If that
     * overload is absent, the lookup throws and the dispatcher falls back to V23.
     */
    private static final class V25 {
        private static void install(ClassLoader classLoader, File folder) throws Throwable {
            Object dexPathList = ShareReflectUtil.findField(classLoader, "pathList").get(classLoader);
            Field nativeLibDirField = ShareReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
            List<File> origNativeLibDirs = (List) nativeLibDirField.get(dexPathList);
            if (origNativeLibDirs == null) {
                origNativeLibDirs = new ArrayList<>(2);
            }
            Iterator<File> libDirIt = origNativeLibDirs.iterator();
            while (libDirIt.hasNext()) {
                File libDir = libDirIt.next();
                if (folder.equals(libDir)) {
                    libDirIt.remove();
                    break;
                }
            }
            origNativeLibDirs.add(0, folder);
            Field systemNativeLibraryDirectoriesField = ShareReflectUtil.findField(dexPathList, "systemNativeLibraryDirectories");
            List<File> origSystemNativeLibraryDirectories = (List) systemNativeLibraryDirectoriesField.get(dexPathList);
            if (origSystemNativeLibraryDirectories == null) {
                origSystemNativeLibraryDirectories = new ArrayList<>(2);
            }
            List<File> newNativeLibraryDirectories = new ArrayList<>((origNativeLibDirs.size() + origSystemNativeLibraryDirectories.size()) + 1);
            newNativeLibraryDirectories.addAll(origNativeLibDirs);
            newNativeLibraryDirectories.addAll(origSystemNativeLibraryDirectories);
            Method makeElements = ShareReflectUtil.findMethod(dexPathList, "makePathElements", List.class);
            Object[] nativeLibraryPathElements = (Object[]) makeElements.invoke(dexPathList, newNativeLibraryDirectories);
            Field pathElementsField = ShareReflectUtil.findField(dexPathList, "nativeLibraryPathElements");
            pathElementsField.set(dexPathList, nativeLibraryPathElements);
        }
    }

    /**
     * A null or missing folder is logged and ignored without throwing. A fallback is tried only
     * from V25 to V23 and from V23 to V14, and an exception from the fallback itself propagates to
     * the caller.
     */
    private static void installNativeLibraryPath(ClassLoader classLoader, File folder) throws Throwable {
        if (folder == null || !folder.exists()) {
            PatchLog.e(TAG, String.format("installNativeLibraryPath, folder %s is illegal", folder));
            return;
        }
        // Preview builds of API 25 already use the newer DexPathList layout.
        if ((Build.VERSION.SDK_INT == 25 && Build.VERSION.PREVIEW_SDK_INT != 0) || Build.VERSION.SDK_INT > 25) {
            try {
                V25.install(classLoader, folder);
            } catch (Throwable throwable) {
                PatchLog.e(TAG, String.format("installNativeLibraryPath, v25 fail, sdk: %d, error: %s, try to fallback to V23", Build.VERSION.SDK_INT, throwable.getMessage()));
                V23.install(classLoader, folder);
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            try {
                V23.install(classLoader, folder);
            } catch (Throwable throwable) {
                PatchLog.e(TAG, String.format("installNativeLibraryPath, v23 fail, sdk: %d, error: %s, try to fallback to V14", Build.VERSION.SDK_INT, throwable.getMessage()));
                V14.install(classLoader, folder);
            }
        } else if (Build.VERSION.SDK_INT >= 14) {
            V14.install(classLoader, folder);
        } else {
            V4.install(classLoader, folder);
        }
    }

    /**
     * Installs folderPath/cpuABI into the loader's native search path. For example,
     * "/data/patch/lib" with "arm64-v8a" gives "/data/patch/lib/arm64-v8a". Returns false if that
     * directory is missing, the loader is null, or the installer throws; otherwise it returns
     * true.
     */
    public static boolean installNativeLibraryABI(ClassLoader classLoader, String folderPath, String cpuABI) {
        File libSrcDir = new File(folderPath, cpuABI);
        if (!libSrcDir.exists()) {
            PatchLog.e(TAG, String.format("current libraryABI folder is not exist, path: %s", libSrcDir.getPath()));
            return false;
        }
        if (classLoader == null) {
            PatchLog.e(TAG, "classloader is null");
            return false;
        }
        // The loader is logged here and again in finally, giving a before-and-after pair whether
        // the install succeeds or throws.
        PatchLog.i(TAG, "before hack classloader:" + classLoader);
        try {
            installNativeLibraryPath(classLoader, libSrcDir);
            return true;
        } catch (Throwable e) {
            PatchLog.e(TAG, "installNativeLibraryPath fail:" + e);
            return false;
        } finally {
            PatchLog.i(TAG, "after hack classloader:" + classLoader);
        }
    }
}
