/*
 * Supplies device details for reporting. The system version, brand, device id and platform
 * property are cached in the settings_grobot preferences, so each is computed once per install.
 * These values and the model are joined into one description string held in a static field.
 */
package com.tencent.grobot.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.grobot.api.common.Utils;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.common.DeviceUtils;

import java.util.UUID;

public class Devices {
    public static final String UNKNOWN = "unknown";
    private static String deviceInfo = "";

    public static String systemVersion() {
        Context context = AppContexts.host();
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("settings_grobot", 0);
        String version = sp.getString("system_version", "");
        // An empty result is stored too, but it counts as missing, so the lookup repeats on the
        // next call.
        if (TextUtils.isEmpty(version)) {
            version = DeviceUtils.getSystemVersion();
            sp.edit().putString("system_version", version).apply();
        }
        return version;
    }

    public static String deviceBrand() {
        Context context = AppContexts.host();
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("settings_grobot", 0);
        String brand = sp.getString("device_brand", "");
        if (TextUtils.isEmpty(brand)) {
            brand = DeviceUtils.getDeviceBrand();
            sp.edit().putString("device_brand", brand).apply();
        }
        return brand;
    }

    public static String deviceId() {
        Context context = AppContexts.host();
        if (context == null) {
            // Without a host context, each call returns a new random UUID and nothing is
            // persisted. The id is stable only once a context exists.
            return UUID.randomUUID().toString();
        }
        SharedPreferences sp = context.getSharedPreferences("settings_grobot", 0);
        String id = sp.getString("device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String model() {
        return Utils.fetchPhoneModelIfPossible();
    }

    /**
     * Built once per process. For example, version "12", verName "2.0", brand "b" and model "m"
     * give "Android_12_2.0_(b_m)". The result is never empty, so it is not rebuilt even if some
     * parts were empty when it was first built.
     */
    public static String getDeviceInfo() {
        if (TextUtils.isEmpty(deviceInfo)) {
            initDeviceInfo();
        }
        return deviceInfo;
    }

    private static void initDeviceInfo() {
        String systemVersion = systemVersion();
        String deviceBrand = deviceBrand();
        String deviceModel = model();
        deviceInfo = "Android_" + systemVersion + "_" + DeviceUtils.verName + "_(" + deviceBrand + "_" + deviceModel + ")";
    }

    public static boolean isRunningOnCloudSystem(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings_grobot", 0);
        // The platform property is read once and cached in prefs.
        String runningOnSystem = sp.getString("running_system", "");
        if (TextUtils.isEmpty(runningOnSystem)) {
            runningOnSystem = SysEnv.getString(context, "ro.vendor.platform", UNKNOWN);
            sp.edit().putString("running_system", runningOnSystem).apply();
        }
        // Returns true only for these three values. The UNKNOWN default is cached as well, so a
        // device without the property is not queried again.
        return "cloudmatrix".equals(runningOnSystem) || "cloudmatrix1".equals(runningOnSystem) || "gamematrix".equals(runningOnSystem);
    }
}
