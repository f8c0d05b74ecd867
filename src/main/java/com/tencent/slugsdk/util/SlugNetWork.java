/*
 * Reads the active network from ConnectivityManager. A missing or unconnected network is "NONE",
 * Wi-Fi is checked before mobile, and a mobile subtype other than NR or LTE gives "MOBILE".
 */
package com.tencent.slugsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network type of the device: "WIFI", "5G", "4G", "MOBILE" (other mobile), "NONE" (no connection), or "UNKNOWN".
 */
public class SlugNetWork {
    private static final String TAG = "SlugNetWork";

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // Other transports, such as Ethernet, fall through to "UNKNOWN".
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    default:
                        return "MOBILE";
                }
            }
        } catch (Exception e) {
            // A failure such as a missing network-state permission or a null context is logged and
            // also gives "UNKNOWN".
            SlugLog.e(TAG, e);
        }
        return "UNKNOWN";
    }
}
