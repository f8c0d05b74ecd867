/*
 * Builds a ConfigBean for a bundle folder by parsing the config.json inside it. path is always
 * set; missing keys fall back to empty strings or miniSdkVersion 1.
 */
package com.tencent.up.nb.core.manager;

import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a page bundle's config.json: moduleId, webUrl, baseEntry (core JS), businessEntry (page JS),
 * miniSdkVersion, version. errorCode 1002 when the bundle has no config, 1003 when it can't be read.
 */
public class ResFileManager {
    private static final String TAG = "ResFileManager";
    public static final String CONFIG_FILE = "config.json";

    public static ConfigBean getConfig(String path) {
        ConfigBean bean = new ConfigBean();
        bean.path = path;
        File file = new File(path, CONFIG_FILE);
        // isFile is false for a missing file and for a directory of that name alike; both give
        // 1002.
        if (!file.isFile()) {
            bean.errorCode = 1002;
            return bean;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            bean.moduleId = json.optString("moduleId", "");
            bean.webUrl = json.optString("webUrl", "");
            bean.baseEntry = json.optString("baseEntry", "");
            bean.businessEntry = json.optString("businessEntry", "");
            bean.version = json.optString("version", "");
            bean.miniSdkVersion = json.optInt("miniSdkVersion", 1);
        } catch (IOException | JSONException e) {
            TLog.e(TAG, "getConfig failed: " + file, e);
            bean.errorCode = 1003;
        }
        return bean;
    }
}
