package com.dalvolin.common.intf;

/**
 * 状态更新回调
 */
public interface StatusCallback {

    /**
     * @param status 状态值
     * @param enable 是否启用
     * @param cookie 附加数据
     */
    void onStatus(int status, boolean enable, Object cookie);
}
