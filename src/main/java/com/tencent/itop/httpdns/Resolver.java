/*
 * A singleton facade over HttpDnsCore and HttpDnsLogger, in which each public method logs its call
 * and then delegates. getAddrByName flattens the core's result array into a single ';'-joined
 * string.
 */
package com.tencent.itop.httpdns;

import android.content.Context;

import com.tencent.itop.httpdns.core.HttpDnsCore;
import com.tencent.itop.httpdns.base.log.ILogNode;
import com.tencent.itop.httpdns.base.log.HttpDnsLogger;

public class Resolver {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to threads that see a non-null reference.
     */
    private static volatile Resolver sInstance = null;

    private Resolver() {
    }

    public static Resolver getInstance() {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both saw null from creating separate instances.
        if (sInstance == null) {
            synchronized (Resolver.class) {
                if (sInstance == null) {
                    sInstance = new Resolver();
                }
            }
        }
        return sInstance;
    }

    public void addLogNode(ILogNode iLogNode) {
        HttpDnsLogger.addLogNode(iLogNode);
    }

    public void setOpenId(String openId) {
        HttpDnsLogger.log("Resolver.setOpenId(%s) called.", openId);
        HttpDnsCore.setOpenId(openId);
    }

    // Returns the two resolved address parts joined by ';', or "0;0" when resolution fails.
    public String getAddrByName(String hostName) {
        HttpDnsLogger.log("Resolver.getAddrByName(%s) called.", hostName);
        String[] resolve = HttpDnsCore.resolve(hostName);
        // For example, {"a","b"} yields "a;b", while null, one entry or three entries all yield
        // "0;0".
        if (resolve == null || 2 != resolve.length) {
            return "0;0";
        }
        return resolve[0] + ";" + resolve[1];
    }

    public void init(Context context, String key, int option, boolean flag) {
        HttpDnsLogger.log("Resolver.init(%s, %d, %b) called.", key, option, flag);
        // The core takes flag before option, which is the reverse of this method's parameter
        // order.
        HttpDnsCore.init(context, key, flag, option);
    }

    public void initWithTDM(Context context, String key, int option, boolean flag, int tdmValue) {
        HttpDnsLogger.log("Resolver.initWithTDM(%s, %d, %b, %d) called.", key, option, flag, tdmValue);
        // Same argument swap as init, with tdmValue passed last.
        HttpDnsCore.initWithTDM(context, key, flag, option, tdmValue);
    }
}
