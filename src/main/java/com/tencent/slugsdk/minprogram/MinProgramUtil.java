/*
 * Manages mini programs stored on the device. getLocalDir fixes the folder and
 * getLocalMiniProgramInfo reads the version file. getRequestParams turns that file into a query
 * parameter, and downloadMiniProgramZip rewrites it after a new zip is unzipped into place. Reads
 * and the rewrite share the MinProgramUtil.class lock.
 */
package com.tencent.slugsdk.minprogram;

import android.content.Context;
import android.net.Uri;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * Mini programs kept on the device (see MinProgramConfig) and the query the config request carries.
 */
public class MinProgramUtil {
    private static final String TAG = "MinProgramUtil";

    public static String getLocalDir(Context context) {
        // The path is filled once and then kept. The name is appended with no separator, so the
        // result depends on getLocalDownLoadFilePath ending in one.
        if (MinProgramConfig.localminiprogramDir == null) {
            MinProgramConfig.localminiprogramDir = SlugUtil.getLocalDownLoadFilePath(context) + "miniprogramZip";
        }
        return MinProgramConfig.localminiprogramDir;
    }

    /** {appid: {version, downloadURL}} of the mini programs on the device, or null when none was stored. */
    public static synchronized JSONObject getLocalMiniProgramInfo(Context context) {
        File info = new File(getLocalDir(context), MinProgramConfig.LOCAL_INFO_NAME);
        try {
            // A read or parse error is logged and treated like a missing file.
            return info.exists() ? new JSONObject(new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8)) : null;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return null;
        }
    }

    /**
     * Query of the config request: sdk version, os, login (openid, platform), the extra pairs given, and the local
     * mini programs as "appid:version" joined by ",". Also appended to url.
     */
    public static String getRequestParams(Context context, JSONObject extra, StringBuilder url) {
        SlugConfig config = SlugConfig.getInstance();
        Uri.Builder query = new Uri.Builder()
                .appendQueryParameter("sdkVersion", config.getSdkVersion())
                .appendQueryParameter("os", "android")
                .appendQueryParameter("openid", config.getOpenId())
                .appendQueryParameter("platform", String.valueOf(config.getLoginPlatformType()));
        // Extra pairs are added, not merged, so a key such as os that is already present is sent
        // twice. optString turns nested values into their JSON text.
        if (extra != null) {
            for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
                String key = it.next();
                query.appendQueryParameter(key, extra.optString(key));
            }
        }
        JSONObject local = getLocalMiniProgramInfo(context);
        if (local != null) {
            // An entry that is not an object, or has no version, leaves the version empty: {"a1":
            // {"version": "1.2"}, "b2": {}} gives a1:1.2,b2:.
            StringBuilder list = new StringBuilder();
            for (Iterator<String> it = local.keys(); it.hasNext(); ) {
                String appid = it.next();
                list.append(list.length() > 0 ? "," : "").append(appid).append(':')
                        .append(local.optJSONObject(appid) != null ? local.optJSONObject(appid).optString("version") : "");
            }
            // Uri.Builder encodes ':' and ',', so the example is sent as
            // miniprogram=a1%3A1.2%2Cb2%3A. With no stored file the parameter is left out.
            query.appendQueryParameter("miniprogram", list.toString());
        }
        // The encoded query has no leading ? and is appended as it is, so url must already end in
        // ? or &.
        String params = query.build().getEncodedQuery();
        if (url != null) {
            url.append(params);
        }
        return params;
    }

    /** Downloads the zip, unzips it into <dir>/<appid> and records the version; a failed step keeps the old one. */
    public static void downloadMiniProgramZip(Context context, String url, String appid, String version) {
        final File dir = new File(getLocalDir(context));
        // The download lands in <appid>.zip.temp beside the mini programs; the finally block
        // removes it on every path.
        final File zip = new File(dir, appid + ".zip.temp");
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                SlugLog.e(TAG, "no dir " + dir);
                return;
            }
            // ok is what downloadFile reports. The callback copies the stream in 8 KB chunks and
            // returns false on any write error.
            boolean ok = SlugFile.downloadFile(url, new SlugFile.DownloadCallback() {
                @Override
                public boolean callback(InputStream is) {
                    try (FileOutputStream out = new FileOutputStream(zip)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = is.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        return true;
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                        return false;
                    }
                }
            });
            File target = new File(dir, appid);
            File unzipped = new File(dir, appid + ".new");
            // Unzipping goes into <appid>.new, cleared of leftovers from an earlier attempt, so
            // the live folder is not touched until the unzip succeeds.
            SlugUtil.deleteFile(unzipped);
            if (!ok || !SlugUtil.UnZipFolder(new ZipInputStream(new FileInputStream(zip)), unzipped.getPath())) {
                SlugLog.e(TAG, "mini program " + appid + " not updated from " + url);
                SlugUtil.deleteFile(unzipped);
                return;
            }
            SlugUtil.deleteFile(target);
            if (!unzipped.renameTo(target)) {
                SlugLog.e(TAG, "mini program " + appid + " not moved in place");
                return;
            }
            // The read, change and write happen under one lock, so two downloads finishing
            // together cannot drop each other's entry. The nested synchronized call re-enters the
            // same lock.
            synchronized (MinProgramUtil.class) {
                JSONObject info = getLocalMiniProgramInfo(context);
                if (info == null) {
                    info = new JSONObject();
                }
                // Only this appid's entry is replaced: {"a": {...}} plus b at version 2 gives
                // {"a": {...}, "b": {"version": "2", "downloadURL": url}}.
                info.put(appid, new JSONObject().put("version", version).put("downloadURL", url));
                Files.write(new File(dir, MinProgramConfig.LOCAL_INFO_NAME).toPath(), info.toString().getBytes(StandardCharsets.UTF_8));
            }
            SlugLog.i(TAG, "mini program " + appid + " " + version + " in " + target);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        } finally {
            zip.delete();
        }
    }
}
