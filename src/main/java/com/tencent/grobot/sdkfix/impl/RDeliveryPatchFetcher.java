/*
 * Asks the patch service which patch the given SDK and app should run. fetch turns SdkInfo into a
 * JSON body, records it, posts it through post and turns the answer into a Patch. Every failure
 * ends as null, whether it is network trouble, a non-JSON body, a non-zero code or a missing
 * field. PatchManager takes null as nothing to do.
 */
package com.tencent.grobot.sdkfix.impl;

import com.tencent.grobot.api.common.Const;
import com.tencent.grobot.sdkfix.bean.SdkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Fetches GRobot's hot-fix patches from the resource hub: which patch the SDK and app should run. */
public class RDeliveryPatchFetcher {
    private static final String TAG = "RDeliveryPatchFetcher";
    private static final String URL_FETCH = Const.URL_BASE + "/native/sdk/patch/fetch";
    /**
     * Written by each fetch before the post, so it holds the last request sent even when that
     * request failed.
     */
    private static volatile String sLastResHubParams = "";

    /** The patch the hub names: its version, download url and zip md5. */
    public static class Patch {
        public final String version;
        public final String url;
        public final String md5;

        Patch(String version, String url, String md5) {
            this.version = version;
            this.url = url;
            this.md5 = md5;
        }
    }

    /** The params of the last fetch, "" before one. */
    public static String getLastResHubParams() {
        return sLastResHubParams;
    }

    /** Asks the hub (blocking); null when it names no patch or cannot be reached. */
    public static Patch fetch(SdkInfo info) {
        try {
            JSONObject ext = new JSONObject()
                    .put("msdkGameId", info.fetchExt.msdkGameId).put("gameId", info.fetchExt.gameId)
                    .put("sdkVersion", info.fetchExt.sdkVersion).put("osVersion", info.fetchExt.osVersion)
                    .put("osSdkInt", info.fetchExt.osSdkInt).put("deviceBrand", info.fetchExt.deviceBrand)
                    .put("deviceManufacture", info.fetchExt.deviceManufacture)
                    .put("deviceModel", info.fetchExt.deviceModel).put("userOpenId", info.fetchExt.userOpenId)
                    .put("appVersionCode", info.fetchExt.appVersionCode).put("appPkgName", info.fetchExt.appPkgName);
            JSONObject params = new JSONObject().put("sdkId", info.sdkId).put("sdkVersion", info.sdkVersion)
                    .put("appVersion", info.appVersion).put("debug", info.isDebugEnv).put("ext", ext);
            sLastResHubParams = params.toString();
            JSONObject answer = new JSONObject(post(sLastResHubParams));
            // A missing code reads as -1, so only an explicit 0 names a patch.
            if (answer.optInt("code", -1) != 0) {
                PatchLog.i(TAG, "no patch: " + answer.optInt("code", -1));
                return null;
            }
            // version and url are required: getString throws JSONException without them, and fetch
            // returns null. md5 falls back to "", which makes PatchManager skip the checksum.
            return new Patch(answer.getString("version"), answer.getString("url"), answer.optString("md5", ""));
        } catch (IOException | JSONException e) {
            PatchLog.e(TAG, "fetch failed", e);
            return null;
        }
    }

    private static String post(String body) throws IOException {
        // Synchronous, with a 10 s connect timeout and a 10 s timeout on each read, so an
        // unreachable host blocks the caller for about 10 s.
        HttpURLConnection conn = (HttpURLConnection) new URL(URL_FETCH).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException for an HTTP error status, so a 4xx or 5xx reply
            // becomes null from fetch.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
