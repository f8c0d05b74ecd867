/*
 * Describes the SDK and app for a patch request. RDeliveryPatchFetcher sends the top fields as
 * params and fetchExt as their ext object. The constructor fills the package name and the app
 * versions, and every other fetchExt field stays "" until the caller sets it.
 */
package com.tencent.grobot.sdkfix.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The SDK and app a hot-fix patch is asked for, with the device details sent along (fetchExt).
 */
public class SdkInfo {
    public final String sdkId;
    /**
     * The "" defaults keep every key in the request, since JSONObject.put with a null value drops
     * the key.
     */
    public String sdkVersion = "";
    public String appVersion = "";
    public boolean isDebugEnv;
    public final FetchExt fetchExt = new FetchExt();

    public static class FetchExt {
        public String msdkGameId = "";
        public String gameId = "";
        public String sdkVersion = "";
        public String osVersion = "";
        public String osSdkInt = "";
        public String deviceBrand = "";
        public String deviceManufacture = "";
        public String deviceModel = "";
        public String userOpenId = "";
        public String appVersionCode = "";
        public String appPkgName = "";
    }

    public SdkInfo(Context context, String sdkId) {
        this.sdkId = sdkId;
        fetchExt.appPkgName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName == null ? "" : info.versionName;
            // getLongVersionCode needs API 28; a versionCode of 1205 with no major part gives
            // "1205". When the package isn't found, this stays "".
            fetchExt.appVersionCode = String.valueOf(info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
    }
}
