package com.tencent.grobot.sdkfix.impl;

/** Fetches GRobot's hot-fix patches from the resource hub. */
public class RDeliveryPatchFetcher {
    private static volatile String sLastResHubParams = "";

    /** The params of the last fetch, "" before one. */
    public static String getLastResHubParams() {
        return sLastResHubParams;
    }
}
