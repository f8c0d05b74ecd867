/*
 * Refreshes HTTP DNS state on network changes. ConnectReceiver logs every broadcast it receives
 * and calls NetworkRefreshHelper.refresh only while HttpDnsCore.enabled is set, so broadcasts
 * arriving while it is disabled are just logged.
 */
package com.tencent.itop.httpdns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.itop.httpdns.core.NetworkRefreshHelper;
import com.tencent.itop.httpdns.core.HttpDnsCore;
import com.tencent.itop.httpdns.base.log.HttpDnsLogger;

public class Cache {

    public static class ConnectReceiver extends BroadcastReceiver {

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            HttpDnsLogger.log("Network change.");
            if (HttpDnsCore.enabled) {
                NetworkRefreshHelper.refresh();
            }
        }
    }
}
