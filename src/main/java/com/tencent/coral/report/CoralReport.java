/*
 * Public entry point for the native reporting component: each method forwards to
 * CoralReportNativeManager, which converts enum arguments to integer codes before the native call.
 * The collection overloads of reportData and reportMonitorData first serialize their argument to a
 * JSON string with org.json, so native only ever receives strings.
 */
package com.tencent.coral.report;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoralReport {

    public static void setClientInfo(String clientInfo) {
        CoralReportNativeManager.setClientInfo(clientInfo);
    }

    public static void updateClientInfo(String clientInfo) {
        CoralReportNativeManager.updateClientInfo(clientInfo);
    }

    public static void setReportStrategy(StrategyType strategyType, int strategy) {
        CoralReportNativeManager.setReportStrategy(strategyType, strategy);
    }

    public static void notifyNetChange(NetworkType networkType) {
        CoralReportNativeManager.notifyNetChange(networkType);
    }

    public static void notifyAppLaunch() {
        CoralReportNativeManager.notifyAppLaunch();
    }

    public static void commitAllData() {
        CoralReportNativeManager.commitAllData();
    }

    public static void setAppBizType(String appId, int bizType) {
        CoralReportNativeManager.setAppBizType(appId, bizType);
    }

    public static boolean reportData(String data) {
        return CoralReportNativeManager.reportData(data);
    }

    public static boolean reportData(List<String> data) {
        // A list such as ["a", "b"] is sent as the JSON array text ["a","b"]; the boolean is
        // whatever native returns.
        return CoralReportNativeManager.reportData(new JSONArray(data).toString());
    }

    public static boolean reportData(Map<String, Object> data) {
        // A map becomes JSON object text: for example, a map holding count=3 is sent as
        // {"count":3}.
        return CoralReportNativeManager.reportData(new JSONObject(data).toString());
    }

    public static boolean reportMonitorData(String data) {
        return CoralReportNativeManager.reportMonitorData(data);
    }

    public static boolean reportMonitorData(List<String> data) {
        return CoralReportNativeManager.reportMonitorData(new JSONArray(data).toString());
    }

    public static void setCacheRootDir(String rootdir) {
        CoralReportNativeManager.setCacheRootDir(rootdir);
    }
}
