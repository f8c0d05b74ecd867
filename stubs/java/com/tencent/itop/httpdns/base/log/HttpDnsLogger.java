package com.tencent.itop.httpdns.base.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the HttpDNS SDK's logger: formats each line, hands it to the added log nodes, and to logcat when the
 * core is initialised with debug on.
 */
public final class HttpDnsLogger {

    private static final String TAG = "HttpDns";

    private static final List<ILogNode> nodes = new CopyOnWriteArrayList<>();

    public static volatile boolean debug;

    private HttpDnsLogger() {
    }

    public static void addLogNode(ILogNode node) {
        if (node != null) {
            nodes.add(node);
        }
    }

    public static void log(String format, Object... args) {
        String msg = String.format(format, args);
        if (debug) {
            Log.d(TAG, msg);
        }
        for (ILogNode node : nodes) {
            node.log(msg);
        }
    }
}
