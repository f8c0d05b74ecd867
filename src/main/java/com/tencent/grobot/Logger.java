package com.tencent.grobot;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.coral.CoralInitConfig;
import com.tencent.coral.CoralManager;
import com.tencent.coral.log.CoralLog;
import com.tencent.coral.log.LogConfig;
import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.common.Const;
import com.tencent.grobot.api.system.HTTPS;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The SDK's log, written through Coral into the log dir, and its log config: the page's open mode,
 * fallback web page and remote settings, prefetched by the engine or fetched from the config
 * server.
 */
public final class Logger {
    private static final String TAG = "Logger";
    private static final String URL_LOG_CONFIG = Const.URL_BASE + "/native/sdk/log/config";

    public enum LogLevel {
        Verbose, Debug, Info, Warn, Error
    }

    /**
     * How a page opens: the NB page (Default), a web layer over the game, or a web page screen.
     */
    public enum GalateaOpenMode {
        Default, WebLayer, WebPage
    }

    public interface UpdateListener {
        void onUpdate(GalateaOpenMode mode, String fallbackH5Url, boolean enable, String extraParams);
    }

    private static volatile boolean sInited = false;
    private static String sLogDir = "";
    private static volatile JSONObject sConfig;

    private Logger() {
    }

    public static synchronized void InitLog(Context context, String spName, String logDir, boolean enableConsole) {
        if (!sInited || !sLogDir.equals(logDir)) {
            sLogDir = logDir;
            LogConfig config = new LogConfig();
            config.logDir = logDir;
            config.cacheDir = logDir + File.separator + "cache";
            sInited = CoralManager.init(context, new CoralInitConfig.Builder()
                    .defaultSoLoader().logConfig(config).build());
        }
        CoralLog.enableConsoleLog(enableConsole);
        Log.i(TAG, "InitLog dir=" + logDir + ", coral=" + sInited);
    }

    public static synchronized void StopLog() {
        if (sInited) {
            CoralLog.flushFileLog();
        }
    }

    public static void Log(LogLevel level, String tag, String msg) {
        if (!sInited) {
            Log.println(level.ordinal() + Log.VERBOSE, tag, msg);
            return;
        }
        switch (level) {
            case Verbose:
                CoralLog.v(tag, msg);
                break;
            case Debug:
                CoralLog.d(tag, msg);
                break;
            case Warn:
                CoralLog.w(tag, msg);
                break;
            case Error:
                CoralLog.e(tag, msg);
                break;
            default:
                CoralLog.i(tag, msg);
                break;
        }
    }

    /**
     * The engine's config, used by the next UpdateLogger that may use a prefetched one.
     */
    public static void PrefetchLogger(String jsonConfig) {
        if (TextUtils.isEmpty(jsonConfig)) {
            return;
        }
        try {
            sConfig = new JSONObject(jsonConfig);
        } catch (JSONException e) {
            Log.e(TAG, "bad prefetched config: " + e.getMessage());
        }
    }

    /**
     * With usePrefetch and a config at hand (prefetched or fetched before) it is applied at once;
     * otherwise the config server is asked and its answer applied when it comes.
     */
    public static void UpdateLogger(String params, String platform, boolean enable, String version,
                                    boolean usePrefetch, UpdateListener listener) {
        JSONObject config = sConfig;
        if (usePrefetch && config != null) {
            apply(config, enable, listener);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("params", params).put("platform", platform).put("version", version).put("enableLog", enable);
        } catch (JSONException e) {
            return;
        }
        HTTPS.post(URL_LOG_CONFIG, body, new HTTPS.BaseListener() {
            @Override
            public void onHttpResponse(int code, String result) {
                if (code != 0) {
                    Log.e(TAG, "log config fetch failed, code=" + code);
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(result);
                    sConfig = answer;
                    apply(answer, enable, listener);
                } catch (JSONException e) {
                    Log.e(TAG, "bad log config: " + e.getMessage());
                }
            }
        });
    }

    private static void apply(JSONObject config, boolean enable, UpdateListener listener) {
        JSONObject remote = config.optJSONObject("config");
        GRobot.updateRemoteConfig(remote == null ? new JSONObject() : remote);
        int mode = config.optInt("openMode", 0);
        GalateaOpenMode openMode = mode >= 0 && mode < GalateaOpenMode.values().length
                ? GalateaOpenMode.values()[mode] : GalateaOpenMode.Default;
        boolean enableLog = enable || config.optBoolean("enableLog", false);
        if (sInited) {
            CoralLog.enableConsoleLog(enableLog);
        }
        if (listener != null) {
            listener.onUpdate(openMode, config.optString("fallbackH5Url", ""), enableLog,
                    config.optString("extraParams", ""));
        }
    }
}
