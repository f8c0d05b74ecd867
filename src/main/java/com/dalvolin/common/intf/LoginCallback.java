package com.dalvolin.common.intf;

/**
 * Receives login results: device, app and channel ids, plus cookie.
 */
public interface LoginCallback {
    /**
     * 调用登录接口成功结束会回调此函数
     *
     * @param deviceId  设备ID
     * @param appId     AppID
     * @param channelId 渠道码
     * @param encrypted 是否进行了加密
     * @param cookie    回调附加数据
     */
    void onLogin(String deviceId, int appId, String channelId, boolean encrypted, Object cookie);
}
