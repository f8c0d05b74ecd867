/*
 * Plain mutable holder of a user's login fields that a session fills in and hands to the page;
 * unset strings read as empty and unset ints as 0.
 */
package com.tencent.grobot.biz.xy;

/**
 * Login of a session's user, as the page is told it.
 */
public class XYLoginInfo {
    public int ticketType;
    public int msdkChannelId;
    public int msdkGameId;
    public int loginType;
    public int enc;
    public int timestamp;
    public String appId = "";
    public String token = "";
    public String sig = "";
    public String openId = "";
    public String serverEnv = "";
    public String msdkToken = "";
    public String msdkSigKey = "";
    public String source = "";
}
