/*
 * Declares static native entry points through which Java reports share, publish, video-share,
 * authorization, channel-click and page-close events to native code, and asks native code for the
 * logged-in user's ID and type.
 */
package com.tencent.share_icreate;

public class UeApi {

    public static native void onGetShareInfo(String json);

    public static native void onPublishVideoCompleted(boolean success, String result);

    public static native void onShareVideoCompleted(boolean success, String result);

    public static native void onAuthorizePlatformCompleted(boolean success, String msg);

    public static native String getLoginUserID();

    public static native String getLoginUserType();

    public static native void onChannelButtonClicked(String channel);

    public static native void onClosePageSuccess(String json);
}
