/*
 * Connects the SDK to PatchManager. init describes this SDK and the device in an SdkInfo, hands it
 * to PatchManager, and then either forgets or re-applies the patch path remembered from a previous
 * run. applyHotfix runs only in the main process: it asks PatchManager to update and apply a
 * patch, then stores the resulting active directory under SP_ARGS_CUR_ACTIVE_PATCH in the SP_SDK
 * preferences. A later non-purge init reads that stored path back.
 */
package com.tencent.grobot.api;

import static com.tencent.grobot.api.BuildConfig.FULL_VERSION_NAME;
import static com.tencent.grobot.api.common.Const.ID_MODULE_XIAOYUE;
import static com.tencent.grobot.api.common.Const.SP_ARGS_CUR_ACTIVE_PATCH;
import static com.tencent.grobot.api.common.Const.SP_SDK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.tencent.grobot.api.common.ApiLog;
import com.tencent.grobot.api.common.Utils;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.sdkfix.PatchManager;
import com.tencent.grobot.sdkfix.bean.SdkInfo;

@Keep
public class SdkfixHelper {
    private static final String TAG = "SdkfixHelper";
    @SuppressLint("ApplySharedPref")
    public static void init(Context context, GRobot.SdkInitExParams params, boolean purge) {
        // Device details are read at call time, but deviceModel comes only from the cache, so it
        // is "" if fetchPhoneModelIfPossible has not yet stored a model.
        SdkInfo sdkInfo = new SdkInfo(context, ID_MODULE_XIAOYUE);
        sdkInfo.sdkVersion = FULL_VERSION_NAME;
        sdkInfo.isDebugEnv = params.isDebugEnv;
        // Read from the host app's manifest meta-data, and kept separate from params.gameId, which
        // the caller supplies.
        sdkInfo.fetchExt.msdkGameId = getGCloudGameId();
        sdkInfo.fetchExt.gameId = params.gameId;
        sdkInfo.fetchExt.sdkVersion = sdkInfo.sdkVersion;
        sdkInfo.fetchExt.osVersion = Build.VERSION.RELEASE;
        // Sent as text; for example, API level 33 becomes "33".
        sdkInfo.fetchExt.osSdkInt = Build.VERSION.SDK_INT + "";
        sdkInfo.fetchExt.deviceBrand = Build.BRAND;
        sdkInfo.fetchExt.deviceManufacture = Build.MANUFACTURER;
        sdkInfo.fetchExt.deviceModel = Utils.readPhoneModelFromCache();
        sdkInfo.fetchExt.userOpenId = params.openId;

        PatchManager.init(context,  sdkInfo, purge);

        // With purge, the remembered path is removed using commit(), so the removal is on disk
        // before init returns, and no patch is applied.
        if (purge) {
            context.getSharedPreferences(SP_SDK, Context.MODE_PRIVATE).edit().remove(SP_ARGS_CUR_ACTIVE_PATCH).commit();
        } else {
            SharedPreferences preferences = context.getSharedPreferences(SP_SDK, Context.MODE_PRIVATE);
            // A missing key reads as "", which is treated as having no active patch.
            String curActivatePatchPath = preferences.getString(SP_ARGS_CUR_ACTIVE_PATCH, "");
            if (!curActivatePatchPath.isEmpty()) {
                PatchManager.applyPatch(curActivatePatchPath);
                GRobot.printLog(Log.INFO, TAG, "apply patch with: " + curActivatePatchPath);
            } else {
                GRobot.printLog(Log.INFO, TAG, "no active patch");
            }
        }

    }

    @SuppressLint("ApplySharedPref")
    public static void applyHotfix() {
        Context context = AppContexts.host();
        if (context == null || !Utils.isMainProcess(context)) {
            return;
        }
        PatchManager.updateAndApplyPatch();
        SharedPreferences preferences = context.getSharedPreferences(SP_SDK, Context.MODE_PRIVATE);
        preferences.edit().putString(SP_ARGS_CUR_ACTIVE_PATCH, PatchManager.getActivePatchDir()).commit();
    }

    /**
     * Reads the meta-data value with get() and toString(), so a value stored as 1234 or as "1234"
     * both give "1234". getInt and getLong are tried only while gid is still empty, and each takes
     * effect only if it is non-zero. A null host context or a missing meta-data bundle throws
     * inside the try; the error is logged and "" is returned.
     */
    public static String getGCloudGameId() {
        String gid = "";
        Context context = AppContexts.host();
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object gidObj = ai.metaData.get("GCloud.GCloud.GameId");
            if (gidObj != null) {
                gid = gidObj.toString();
            }
            if (TextUtils.isEmpty(gid) && ai.metaData.getInt("GCloud.GCloud.GameId") != 0) {
                gid = String.valueOf(ai.metaData.getInt("GCloud.GCloud.GameId"));
            }
            if (TextUtils.isEmpty(gid) && ai.metaData.getLong("GCloud.GCloud.GameId") != 0) {
                gid = String.valueOf(ai.metaData.getLong("GCloud.GCloud.GameId"));
            }
        } catch (Exception e) {
            ApiLog.e(TAG, "get gameid fail.", e);
        }
        return gid;
    }
}
