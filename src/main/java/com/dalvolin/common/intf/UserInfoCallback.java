package com.dalvolin.common.intf;

import androidx.annotation.Nullable;

/**
 * 用户信息回调接口
 */
public interface UserInfoCallback {

    /**
     * 用户信息已获取回调
     *
     * @param userInfo 用户信息对象，可能为 null
     * @param cookie 附加数据
     * @param errCode 错误码，0为成功
     * @param subErrCode 子错误码
     * @param subErrDesc 子错误码说明
     */
    void onUserInfo(@Nullable UserInfo userInfo, @Nullable Object cookie, int errCode, int subErrCode, @Nullable String subErrDesc);

}
