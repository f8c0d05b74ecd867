/*
 * Keeps page bundles in per-pathId folders. Downloads run one at a time on a single worker, a URL
 * already in the running set is ignored, and progress and results are posted to listeners on the
 * main thread. Both the network path (fetch) and the preload path (usePreloadBundleIfPossible) end
 * in install. install checks the md5, moves the zip into place, unpacks it into a fresh folder,
 * and records the name in "current" only when config.json exists. checkAndDownloadRes combines
 * these for a page start, falling back to the current bundle while a download runs.
 */
package com.tencent.up.nb.core.resdownload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.up.nb.core.manager.ConfigBean;
import com.tencent.up.nb.core.manager.ResFileManager;
import com.tencent.up.nb.core.utils.FileUtil;
import com.tencent.up.nb.core.utils.GlobalUtil;
import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Page bundles (zip files) by URL, md5 and pathId. A bundle is named by the md5 of its URL: the zip lies at
 * FileUtil.getLocalFilePath(pathId, name), unpacked beside it in "<name>.res/"; "current" in the pathId folder
 * names the last one unpacked. A download fetches the URL; the pack shipped in assets ("jsbundle/<pathId>/<name>.zip")
 * comes in through usePreloadBundleIfPossible. The zip must match the md5 when one is given.
 */
public class ResManager {
    private static final String TAG = "ResManager";
    private static final String TYPE = "jsbundle";
    /**
     * Created when the class loads; the Handler names the main looper explicitly, so the thread
     * that first touches the class doesn't matter.
     */
    private static final ResManager sInstance = new ResManager();

    /**
     * Copy-on-write lets the main thread iterate over listeners while other threads add or remove
     * them.
     */
    private final List<IResDealResultListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds URLs whose download is queued or running; add returns false when the URL is already
     * present, which is how duplicates are dropped.
     */
    private final Set<String> running = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ResManager getInstance() {
        return sInstance;
    }

    public void addListener(IResDealResultListener listener) {
        // A listener added twice keeps one entry and is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IResDealResultListener listener) {
        listeners.remove(listener);
    }

    private static String name(String url) {
        // The same URL always maps to the same zip and folder names; a changed query gives a new
        // bundle.
        return MD5Util.getMD5(url);
    }

    private static String dir(String pathId, String name) {
        // E.g. name "abc" gives getLocalFilePath(pathId, "abc.res") plus a separator, onto which
        // ResFileManager joins config.json.
        return FileUtil.getLocalFilePath(pathId, name + ".res") + File.separator;
    }

    /** The bundle is unpacked and its zip matches md5 (any, when md5 is empty). */
    public boolean checkResExists(String url, String md5, String pathId) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String zip = FileUtil.getLocalFilePath(pathId, name(url));
        // All three must hold: an unpacked config.json, the zip beside it, and a matching hash.
        // Hashing reads the whole zip whenever md5 is given.
        return new File(dir(pathId, name(url)), ResFileManager.CONFIG_FILE).isFile() && new File(zip).isFile()
                && (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(MD5Util.getFileMD5(zip)));
    }

    /**
     * The bundle's config when it is here (useLocal); else starts its download and answers the last bundle of
     * pathId marked requireDownload (useLocal), or null: the download's end comes to the listeners.
     */
    public ConfigBean checkAndDownloadRes(String url, String md5, String pathId, boolean useLocal) {
        // When useLocal is false, any local copy is skipped and the download below is forced.
        if (useLocal && checkResExists(url, md5, pathId)) {
            ConfigBean bean = ResFileManager.getConfig(dir(pathId, name(url)));
            if (bean.errorCode == 0) {
                return bean;
            }
        }
        // The download runs in the background, so the code below answers before it ends.
        downloadJsBundle(url, md5, pathId, !useLocal);
        // Whatever bundle was installed last for pathId, possibly an older version of this page.
        String last = getLocalResMD5(TYPE, pathId);
        if (useLocal && !TextUtils.isEmpty(last)) {
            ConfigBean bean = ResFileManager.getConfig(dir(pathId, last));
            if (bean.errorCode == 0) {
                bean.requireDownload = true;
                return bean;
            }
        }
        // Null means no local bundle is usable; the caller then waits for onResDownloadFinish.
        return null;
    }

    /** Fetches and unpacks the bundle in the background (again when force); one run a URL at a time. */
    public void downloadJsBundle(String url, String md5, String pathId, boolean force) {
        // running.add checks and claims the URL in one step, so a second call for a queued URL
        // returns at once, even with another md5 or pathId.
        if (TextUtils.isEmpty(url) || !running.add(url)) {
            return;
        }
        executor.execute(() -> {
            int result;
            String name = name(url);
            try {
                // Without force, a bundle that already passes checkResExists is reported as ready
                // (0) without network access.
                result = !force && checkResExists(url, md5, pathId) ? 0 : fetch(url, md5, pathId, name);
            } catch (IOException e) {
                TLog.e(TAG, "downloadJsBundle failed: " + url, e);
                // install returns its -2 normally, so -1 here means a network or file error and -2
                // means bad content.
                result = -1;
            }
            // The URL is freed before listeners hear of the end, so a listener may start the same
            // download again right away.
            running.remove(url);
            int state = result;
            String path = state == 0 ? dir(pathId, name) : null;
            // The listener list is read when the post runs, so a listener removed in between isn't
            // told.
            main.post(() -> {
                for (IResDealResultListener l : listeners) {
                    l.onResDownloadFinish(url, state, path);
                }
            });
        });
    }

    private int fetch(String url, String md5, String pathId, String name) throws IOException {
        File zip = new File(FileUtil.getLocalFilePath(pathId, name));
        zip.getParentFile().mkdirs();
        // The body goes to "<zip>.tmp" and takes the zip name only in install, after the md5
        // check.
        File tmp = new File(zip.getPath() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Any status but 200 becomes an IOException, which the caller turns into -1.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("http " + conn.getResponseCode());
        }
        long total = conn.getContentLengthLong();
        try (InputStream is = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                // done changes on every pass, so the lambda gets its own final copy.
                long received = done;
                // One main-thread post per chunk; e.g. 1 MiB read in chunks of at most 8 KiB gives
                // at least 128 progress calls.
                main.post(() -> {
                    for (IResDealResultListener l : listeners) {
                        l.onResDownloadProgress(url, received, total);
                    }
                });
            }
        }
        return install(tmp, zip, md5, pathId, name);
    }

    /** Checks the zip against md5, unpacks it and makes it current: 0, or -2. */
    private int install(File source, File zip, String md5, String pathId, String name) throws IOException {
        // An empty md5 skips the check. A mismatch deletes only the new copy, so the earlier zip
        // and folder stay as they were.
        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(MD5Util.getFileMD5(source.getPath()))) {
            TLog.e(TAG, "md5 mismatch: " + source);
            source.delete();
            return -2;
        }
        // When renameTo fails, the bytes are copied over the zip instead; when the source already
        // is the zip, nothing moves.
        if (!source.equals(zip) && !source.renameTo(zip)) {
            Files.copy(source.toPath(), zip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        File dir = new File(dir(pathId, name));
        // The old folder is removed first, so files dropped from the new zip don't linger.
        deleteRecursive(dir);
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File f = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                // Parents are made for every file, since a zip need not list directory entries
                // before their files.
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    int n;
                    // zin.read stops at the end of the current entry, so each file gets only its
                    // own bytes.
                    while ((n = zin.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
        // A zip without config.json gives -2 and never becomes current.
        if (!new File(dir, ResFileManager.CONFIG_FILE).isFile()) {
            TLog.e(TAG, "no config in bundle: " + zip);
            return -2;
        }
        // Written last, so "current" only ever names a bundle that unpacked with a config.
        Files.write(new File(zip.getParentFile(), "current").toPath(), name.getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    private static void deleteRecursive(File f) {
        // listFiles is null for a plain file or a missing path, which ends the recursion; children
        // go first because a non-empty directory can't be deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursive(c);
            }
        }
        f.delete();
    }

    private static File preloaded(String url, String md5, String pathId) {
        String preload = GlobalUtil.getInstance().getPreloadPath();
        if (TextUtils.isEmpty(preload) || TextUtils.isEmpty(url)) {
            return null;
        }
        // E.g. preload "/p", pathId "home" and name "abc" give "/p/home/abc.zip"; a zip with the
        // wrong md5 counts as absent.
        File zip = new File(preload, pathId + File.separator + name(url) + ".zip");
        boolean ok = zip.isFile() && (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(MD5Util.getFileMD5(zip.getPath())));
        return ok ? zip : null;
    }

    /** The bundle is here or waits in the preload folder (<preload>/<pathId>/<name>.zip). */
    public boolean isBundlePackagePreloaded(String url, String md5, String pathId) {
        return checkResExists(url, md5, pathId) || preloaded(url, md5, pathId) != null;
    }

    /** Unpacks the bundle from the preload folder, or else from the pack shipped in assets (jsbundle/<pathId>/<name>.zip). */
    public boolean usePreloadBundleIfPossible(String url, String md5, String pathId) {
        File zip = preloaded(url, md5, pathId);
        String asset = "jsbundle/" + pathId + "/" + name(url) + ".zip";
        // Without a preloaded zip, the asset route needs a URL and a context from GlobalUtil.
        if (zip == null && (TextUtils.isEmpty(url) || GlobalUtil.getInstance().getContext() == null)) {
            return false;
        }
        // Opening an asset the app doesn't ship throws IOException, which ends in false.
        try (InputStream in = zip != null ? new FileInputStream(zip) : GlobalUtil.getInstance().getContext().getAssets().open(asset)) {
            // The source is first copied to "<zip>.tmp", so install treats it like a download; a
            // preloaded zip stays in place.
            File copy = new File(FileUtil.getLocalFilePath(pathId, name(url)) + ".tmp");
            copy.getParentFile().mkdirs();
            Files.copy(in, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            // Only install's 0 counts as success; a bad hash or a missing config gives false.
            return install(copy, new File(FileUtil.getLocalFilePath(pathId, name(url))), md5, pathId, name(url)) == 0;
        } catch (IOException e) {
            TLog.e(TAG, "usePreloadBundleIfPossible failed: " + (zip != null ? zip : asset), e);
            return false;
        }
    }

    /** The name (md5 of the URL) of pathId's current bundle, or "". */
    public String getLocalResMD5(String type, String pathId) {
        try {
            File current = new File(FileUtil.getLocalFilePath(pathId, "current"));
            // trim drops stray whitespace around the stored name; a missing file or a read error
            // gives "".
            return current.isFile() ? new String(Files.readAllBytes(current.toPath()), StandardCharsets.UTF_8).trim() : "";
        } catch (IOException e) {
            return "";
        }
    }

    /** The version in the config of the bundle at "<pathId>/<name>", or "". */
    public String getLocalResVersion(String type, String bundlePath) {
        // bundlePath goes under GlobalUtil's NB path with ".res" added; e.g. "home/abc" gives
        // "<nbPath>/home/abc.res/".
        ConfigBean bean = ResFileManager.getConfig(GlobalUtil.getInstance().getNBPath() + File.separator + bundlePath + ".res" + File.separator);
        return bean.errorCode == 0 ? bean.version : "";
    }
}
