package com.tencent.itop.httpdns.core;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.itop.httpdns.base.log.HttpDnsLogger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the HttpDNS SDK's core: resolves with this machine's resolver (the run's hosts file) and keeps the
 * results until the network changes (NetworkRefreshHelper). A result is {IPv4 addresses, IPv6 addresses}, each
 * part comma-joined or "0"; option picks the families (1 IPv4, 2 IPv6, 3 both), flag turns logcat logging on.
 */
public final class HttpDnsCore {

    public static volatile boolean enabled;

    private static volatile int option;
    private static volatile String openId = "";
    private static final Map<String, String[]> cache = new ConcurrentHashMap<>();

    private HttpDnsCore() {
    }

    public static void init(Context context, String key, boolean flag, int option) {
        HttpDnsLogger.debug = flag;
        HttpDnsCore.option = option;
        enabled = true;
        HttpDnsLogger.log("HttpDnsCore init, key:%s, enabled:%b", key, enabled);
    }

    public static void initWithTDM(Context context, String key, boolean flag, int option, int tdmValue) {
        HttpDnsLogger.log("HttpDnsCore TDM report id:%d", tdmValue);
        init(context, key, flag, option);
    }

    public static void setOpenId(String openId) {
        HttpDnsCore.openId = openId == null ? "" : openId;
    }

    public static String[] resolve(String host) {
        if (!enabled || TextUtils.isEmpty(host)) {
            return null;
        }
        String[] cached = cache.get(host);
        if (cached != null) {
            HttpDnsLogger.log("%s from cache: %s;%s", host, cached[0], cached[1]);
            return cached;
        }
        StringBuilder v4 = new StringBuilder();
        StringBuilder v6 = new StringBuilder();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                StringBuilder part = address instanceof Inet4Address ? v4 : v6;
                if ((option & (address instanceof Inet4Address ? 1 : 2)) != 0) {
                    part.append(part.length() == 0 ? "" : ",").append(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            HttpDnsLogger.log("%s lookup failed: %s", host, e);
            return null;
        }
        String[] result = {v4.length() == 0 ? "0" : v4.toString(), v6.length() == 0 ? "0" : v6.toString()};
        cache.put(host, result);
        HttpDnsLogger.log("%s looked up for openId %s: %s;%s", host, openId, result[0], result[1]);
        return result;
    }

    /** Drops the results got on the earlier network; answers how many. */
    static int clear() {
        int n = cache.size();
        cache.clear();
        return n;
    }
}
