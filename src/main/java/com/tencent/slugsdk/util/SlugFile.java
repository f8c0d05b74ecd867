/*
 * Builds md5-based cache names, runs blocking HTTP GETs through the shared open() helper, and
 * offers small file helpers plus Java serialization of maps. requestGet and downloadFile hand the
 * open body to a callback and always disconnect afterwards. downloadToDir builds on downloadFile:
 * it runs on the ThreadPoolManager pool and writes to a temp file that is renamed only after a
 * full copy. Every public method except getMd5FileName reports failure as false or null and logs
 * it instead of throwing.
 */
package com.tencent.slugsdk.util;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Files of the offline cache and the requests that fill it. A cached url is stored under its md5 name:
 * "<md5 of the url>_<last path segment>", with ".<tag>" after it when a tag is given (null gives none).
 */
public class SlugFile {
    private static final String TAG = "SlugFile";
    /**
     * Used by open() as both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * Any exception from either method is caught by requestGet and turned into false.
     */
    public interface RequestCallback {
        /** The query to append to the url (without "?"), or null. */
        String getParameter();

        /** Reads the body of a 200 answer; the result is the request's result. */
        boolean callback(InputStream is) throws IOException;
    }

    /**
     * Unlike RequestCallback it can't throw IOException, so it must handle read errors itself, as
     * downloadToDir's callback does.
     */
    public interface DownloadCallback {
        boolean callback(InputStream is);
    }

    /**
     * The name is the hex of the url's md5, then "_" and the last path segment when there is one,
     * then "." and the tag. A url with no path gets no segment part.
     */
    public static String getMd5FileName(String url, String tag) throws SlugException {
        if (SlugUtil.strIsEmpty(url)) {
            throw new SlugException("no url for an md5 file name");
        }
        try {
            // Hashing the exact UTF-8 text means the same url with a different query gets a
            // different name.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            String name = SlugUtil.byte2hex(digest);
            String segment = Uri.parse(url).getLastPathSegment();
            if (SlugUtil.strNotEmpty(segment)) {
                name += "_" + segment;
            }
            // Only null omits the tag; an empty tag still appends a trailing ".".
            return tag == null ? name : name + "." + tag;
        } catch (Exception e) {
            // Any failure, including a url that Uri can't parse, becomes a SlugException that
            // keeps the cause.
            throw new SlugException("md5 file name of " + url, e);
        }
    }

    /** GET with getParameter() as query; true when the answer is 200 and the callback accepts it. */
    public static boolean requestGet(String url, RequestCallback callback) {
        try {
            String param = callback.getParameter();
            if (SlugUtil.strNotEmpty(param)) {
                // Joins with "&" when the url already has a query, else starts one with "?"; e.g.
                // "h/p?a=1" plus "b=2" gives "h/p?a=1&b=2".
                url += (url.contains("?") ? "&" : "?") + param;
            }
            SlugLog.i(TAG, "requestGet:" + url);
            // open() throws for any non-200 answer, so reaching the callback means the status was
            // 200.
            HttpURLConnection conn = open(url);
            // The stream closes before finally disconnects, so the connection is released even
            // when the callback throws.
            try (InputStream is = conn.getInputStream()) {
                return callback.callback(is);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "requestGet failed " + url + ": " + e);
            return false;
        }
    }

    /** GET of a file; true when the answer is 200 and the callback stored it. */
    public static boolean downloadFile(String url, DownloadCallback callback) {
        try {
            SlugLog.i(TAG, "downloadFile:" + url);
            HttpURLConnection conn = open(url);
            try (InputStream is = conn.getInputStream()) {
                return callback.callback(is);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "downloadFile failed " + url + ": " + e);
            return false;
        }
    }

    /**
     * Downloads url into dir under its md5 name, on the SDK's pool (the caller waits up to 30 s); the file's path,
     * or null when it failed.
     */
    public static String downloadToDir(final String url, final String dir) {
        // The FutureTask lets the caller bound its wait while the download itself runs on a pool
        // thread.
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                final File file = new File(dir, getMd5FileName(url, null));
                // The body goes to a ".temp" sibling first, so the final name never holds a partly
                // written file.
                final File temp = new File(dir, getMd5FileName(url, "temp"));
                file.getParentFile().mkdirs();
                boolean ok = downloadFile(url, new DownloadCallback() {
                    @Override
                    public boolean callback(InputStream is) {
                        try (FileOutputStream out = new FileOutputStream(temp)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            // Copies in 8 KiB chunks until end of stream; a read error returns
                            // false, which skips the rename below.
                            while ((n = is.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                            return true;
                        } catch (IOException e) {
                            SlugLog.e(TAG, e);
                            return false;
                        }
                    }
                });
                // The path is returned only when both the copy and the rename succeed.
                return ok && temp.renameTo(file) ? file.getPath() : null;
            }
        });
        // executeRunnable only logs a rejected task; get then waits the full 30 s and the result
        // is null.
        ThreadPoolManager.getInstance().executeRunnable(task);
        try {
            // A timeout returns null without cancelling the task, so the file may still appear
            // under its final name later.
            return task.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            SlugLog.e(TAG, "downloadToDir failed " + url + ": " + e);
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // getResponseCode sends the request; any status but 200, even another 2xx, disconnects and
        // throws IOException.
        int code = conn.getResponseCode();
        if (code != 200) {
            conn.disconnect();
            throw new IOException("answer " + code);
        }
        return conn;
    }

    public static boolean deleteFile(String path) {
        // A null path gives false without touching the disk.
        return path != null && SlugUtil.deleteFile(new File(path));
    }

    public static boolean renameFile(String from, String to) {
        return from != null && to != null && new File(from).renameTo(new File(to));
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /** The map stored by writeMapToFile, or null. */
    public static Object readMapFromFile(String path) {
        if (!isExist(path)) {
            return null;
        }
        // The object read back isn't cast, so the caller must check that it is the expected
        // HashMap. Any read failure is logged and gives null.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return null;
        }
    }

    public static boolean writeMapToFile(String path, HashMap<String, Object> map) {
        // Overwrites path with map's Java serialization; a value that isn't Serializable makes the
        // write fail and returns false.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(map);
            return true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return false;
        }
    }

    /** Names of the files in dir, or null when it is no directory. */
    public static ArrayList<String> getFilesByDir(String dir) {
        // File.list gives null for a missing path or a plain file, as does a null dir; an empty
        // directory gives an empty list.
        String[] names = dir == null ? null : new File(dir).list();
        if (names == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    /** Lower-case extension of the url's last path segment ("js", "png"), or null when it has none. */
    public static String getFileExt(String url) {
        String segment = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (segment == null || segment.lastIndexOf('.') < 0) {
            return null;
        }
        // E.g. "h/a/c.JS?x=1" gives "js", since the query isn't part of the path segment.
        return segment.substring(segment.lastIndexOf('.') + 1).toLowerCase();
    }
}
