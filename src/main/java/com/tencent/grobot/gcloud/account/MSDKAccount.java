/*
 * Holds a channel id, openID and token, with a static volatile slot sAccount, so a shared instance
 * stored there on one thread is visible on others.
 */
package com.tencent.grobot.gcloud.account;

/**
 * The game's MSDK login as the engine reports it (JNIManager.getMSDKAccount).
 */
public class MSDKAccount {
    public static volatile MSDKAccount sAccount;

    public int channelID;
    public String openID = "";
    public String token = "";
}
