package com.tencent.itop.httpdns.core;

import com.tencent.itop.httpdns.base.log.HttpDnsLogger;

/**
 * Stand-in for the HttpDNS SDK's refresh on a network change: the cached results belong to the earlier network and
 * are dropped, so the next lookups go out again.
 */
public final class NetworkRefreshHelper {

    private NetworkRefreshHelper() {
    }

    public static void refresh() {
        HttpDnsLogger.log("Network refresh, %d cached hosts dropped.", HttpDnsCore.clear());
    }
}
