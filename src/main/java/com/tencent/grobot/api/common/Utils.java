/*
 * Reads the device model and checks whether code runs in the main process. The model is cached in
 * the SP_SDK preferences under SP_ARGS_SYSTEM_MODEL: fetchPhoneModelIfPossible fills that cache
 * from Build.MODEL, while readPhoneModelFromCache only reads it, which is what SdkfixHelper.init
 * uses.
 */
package com.tencent.grobot.api.common;

import static com.tencent.grobot.api.common.Const.SP_ARGS_SYSTEM_MODEL;
import static com.tencent.grobot.api.common.Const.SP_SDK;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.grobot.api.system.AppContexts;

import java.util.List;

public class Utils {
    /**
     * Writes with apply(), so the value is visible in memory at once but reaches disk later.
     * Nothing is written when a model is already cached or when no host context is known; in the
     * latter case the result is "".
     */
    public static String fetchPhoneModelIfPossible() {
        String model = readPhoneModelFromCache();
        if (TextUtils.isEmpty(model)) {
            Context context = AppContexts.host();
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences(SP_SDK, Context.MODE_PRIVATE);
                model = Build.MODEL;
                preferences.edit().putString(SP_ARGS_SYSTEM_MODEL, model).apply();
            }
        }
        return model;
    }
    /**
     * Returns "" both when no host context exists and when nothing has been cached yet.
     */
    public static String readPhoneModelFromCache() {
        Context context = AppContexts.host();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(SP_SDK, Context.MODE_PRIVATE);
            return preferences.getString(SP_ARGS_SYSTEM_MODEL, "");
        }
        return "";
    }

    /**
     * The main process is the one whose name equals the package name. On API 33 and later it is
     * compared with Process.myProcessName(). Earlier versions look up this pid in
     * getRunningAppProcesses and return false when the context is null, the list is null or no
     * entry matches. With a null context on API 33+, "" is compared with the process name.
     */
    public static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        String processName = context != null ? context.getPackageName() : "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String processNameByPid = android.os.Process.myProcessName();
            return processName.equals(processNameByPid);
        } else {
            ActivityManager activityManager = (ActivityManager)(context != null ? context.getSystemService(Context.ACTIVITY_SERVICE) : null);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
                if (processList != null) {
                    for (ActivityManager.RunningAppProcessInfo process : processList) {
                        if (process.pid == pid) {
                            return processName.equals(process.processName);
                        }
                    }
                }
            }
            return false;
        }
    }
}
