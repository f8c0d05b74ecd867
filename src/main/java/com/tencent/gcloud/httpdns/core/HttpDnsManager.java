/*
 * Static entry point for HTTP DNS lookups. init records the app ID, DNS ID, key and timeout in
 * ConfigManager, and through initConnectivityChangeReceiver it keeps the application context and
 * registers a connectivity-change receiver. getAddrByName needs that stored context: it runs a
 * DnsLookupTask on the calling thread, reports the outcome, and returns the task's addresses.
 * Reporting adds network details to the lookup's report data, skips cached answers, and sends both
 * a lookup event and a monitor event.
 */
package com.tencent.gcloud.httpdns.core;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.NetworkInfoCollector;
import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.base.report.ReportManager;
import com.tencent.gcloud.httpdns.core.config.ConfigManager;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;
import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;
import com.tencent.gcloud.httpdns.DnsLookupTask;

import java.util.HashMap;
import java.util.Map;

public final class HttpDnsManager {

    public static final String WIFI = "wifi";
    public static final String CELLULAR = "cellular";

    /**
     * Set only at the end of a successful init; any exception in init leaves it false.
     */
    public static volatile boolean sInited = false;

    private static Context sAppContext;

    private static ConnectivityChangeReceiver sReceiver;

    /**
     * 初始化
     *
     * @param context 当前应用的Context
     * @param appId   当前应用的APPID,用于标识APP,区分不同的APP
     * @param debug   是否开启调试模式
     * @param timeout 超时时间
     */
    public static void init(Context context, String appId, boolean debug, int timeout) {
        init(context, appId, null, null, debug, timeout);
    }

    /**
     * 初始化
     *
     * @param context    当前应用的Context
     * @param appId      当前应用的APPID,用于标识APP,区分不同的APP
     * @param debug      是否开启调试模式
     * @param timeout    超时时间
     * @param httpDnsNid DNS id
     * @param httpDnsKey DNS key
     */
    public static synchronized void init(Context context, String appId,
                                         String httpDnsNid, String httpDnsKey, boolean debug, int timeout) {
        // Exceptions are logged and swallowed, so a failed init never reaches the caller, and any
        // steps that ran before the failure stay applied.
        try {
            // Runs first because it stores the application context that getAddrByName and
            // reporting depend on.
            initConnectivityChangeReceiver(context);
            if (debug) {
                DnsLog.setLogLevel(3);
            }
            ConfigManager.setAppId(appId);
            ConfigManager.setDnsId(httpDnsNid);
            ConfigManager.setDnsKey(httpDnsKey);
            ConfigManager.setTimeout(timeout);
            DnsLog.i("GCloudDns init(%s, %s) called, timeout:%d, ver:%s, revision:%s", context, appId, timeout, "1.3.03.282", "9d81d77");
            sInited = true;
        } catch (Exception e) {
            DnsLog.e("HttpDNS init error:" + e);
        }
    }

    /**
     * 设置IRemoteConfigProvider实例
     *
     * @param provider: 用于初始化HttpDns云端配置的IRemoteConfigProvider实例
     */
    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        ConfigManager.setRemoteConfigProvider(provider);
    }

    /**
     * 绑定账号
     *
     * @param openId 账号
     */
    public static void setOpenId(String openId) {
        ConfigManager.setOpenId(openId);
    }

    public static String[] getAddrByName(String traceId, String domain, String channel,
                                         int timeout, boolean isHttps, HttpUrlConfigs httpUrlConfigs) {
        // Without a context from init, or with an empty domain, the lookup is skipped and the
        // fallback pair below is returned.
        if (null != sAppContext && !TextUtils.isEmpty(domain)) {
            try {
                domain = domain.trim();
                // A timeout of 0 or below falls back to the configured one, so passing 0 uses the
                // value given to init.
                timeout = timeout <= 0 ? ConfigManager.getTimeout() : timeout;
                DnsLookupTask lookupTask = new DnsLookupTask(sAppContext, ConfigManager.getDnsChannel(),
                        domain, channel, timeout, isHttps, httpUrlConfigs);
                lookupTask.run();
                // The trace ID goes in as reportDns's last argument and ends up in the report
                // under plugin_name.
                reportDns(domain, lookupTask.getResult(), lookupTask.getTimeCost(), lookupTask.getReportData(), traceId);
                return lookupTask.getAddrs();
            } catch (Throwable e) {
                DnsLog.w(e, "GetAddrByName failed");
            }
        }
        // Returned whenever the lookup is skipped or throws.
        return new String[]{"0", "0"};
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static synchronized void initConnectivityChangeReceiver(Context context) {
        // Only the first call with a non-null context registers; later calls, including a repeated
        // init, keep the existing receiver and context.
        if (context != null && sReceiver == null) {
            DnsLog.i("initConnectivityChangeReceiver");
            sAppContext = context.getApplicationContext();
            stopConnectivityChangeListener();
            sReceiver = new ConnectivityChangeReceiver();
            sAppContext.registerReceiver(sReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        }
    }

    private static void reportDns(String domain, String result, long timeCost, Map<String, String> reportContent, String pluginName) {
        if (sAppContext == null) {
            return;
        }
        if (reportContent == null) {
            reportContent = new HashMap<>();
        }
        DnsLog.d("Report::: GCloudDns version: %s(%s), Try to report %s", "1.3.03.282", "9d81d77", "HDNSGetHostByName");

        // Network details are merged into the lookup's own map and overwrite any keys with the
        // same name.
        reportContent.putAll(new NetworkInfoCollector(sAppContext).collect());
        for (Map.Entry<String, String> entry : reportContent.entrySet()) {
            DnsLog.d("Report::: %s: %s", entry.getKey(), entry.getValue());
        }

        // Cached answers, where isCache is "1" or "true", produce neither the lookup report nor
        // the monitor report.
        if (reportContent.containsKey("isCache")) {
            String isCache = reportContent.get("isCache");
            if ("1".equals(isCache) || "true".equals(isCache)) {
                DnsLog.d("Report::: not report for is cache");
                return;
            }
        }
        if (pluginName != null && !pluginName.isEmpty()) {
            reportContent.put("plugin_name", pluginName);
        }
        DnsLog.d("Report::: do report domain: %s, addrs: %s, useTimeMills: %d", domain, result, timeCost);
        ReportManager.report(2, 3, "HDNSGetHostByName", reportContent);

        reportMonitor(domain, result, timeCost);
    }

    private static void reportMonitor(String domain, String result, long timeCost) {
        Map<String, String> reportContent = new HashMap<>();
        reportContent.put("componentName", "HTTPDNS");
        reportContent.put("componentVersion", "1.3.03.282");
        reportContent.put("methodName", "getAddrByName");
        reportContent.put("methodParams", domain);
        // Only the exact string "0;0" counts as a failed lookup and gives resultCode 0; any other
        // result gives 1.
        if ("0;0".equals(result)) {
            reportContent.put("resultCode", "0");
        } else {
            reportContent.put("resultCode", "1");
        }
        reportContent.put("resultData", result);
        reportContent.put("methodType", "1");
        reportContent.put("duration", String.valueOf(timeCost));
        ReportManager.report(2, 3, "monitor", reportContent);
    }

    private static void stopConnectivityChangeListener() {
        // sReceiver is cleared only when unregistering succeeds; a failure is ignored and the old
        // receiver stays set.
        if (sReceiver != null && sAppContext != null) {
            try {
                sAppContext.unregisterReceiver(sReceiver);
                sReceiver = null;
            } catch (Exception e) {

            }
        }
    }

    public synchronized static void addConnectivityChangeCallback(NetworkChangeListener networkChangeListener) {
        // Listeners added before a receiver exists are dropped, so this has effect only after init
        // has registered one.
        if (sReceiver != null) {
            sReceiver.addListener(networkChangeListener);
        }
    }
}
