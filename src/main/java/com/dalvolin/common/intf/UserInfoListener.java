package com.dalvolin.common.intf;

import androidx.annotation.Nullable;

/**
 * 用户信息监听者
 *
 */
public interface UserInfoListener {

    /**
     * 用户信息改变时的回调函数
     *
     * @param userInfo   用户信息。当 errCode 不为 0 时，该参数可能为 null
     * @param cookie     提供的Cookie
     * @param errCode    错误码，0为成功
     * @param subErrCode 子错误码
     * @param subErrDesc 子错误说明
     */
    void onUserInfoChanged(@Nullable UserInfo userInfo, Object cookie, int errCode, int subErrCode, @Nullable String subErrDesc);
}
