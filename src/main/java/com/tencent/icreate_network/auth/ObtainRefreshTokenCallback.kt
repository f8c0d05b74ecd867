/*
 * Turns the token request's answer into one of two callbacks. When handed to RequestHelper, its
 * HashMap type argument makes data arrive as a map, with numbers as Double from the default Gson.
 */
package com.tencent.icreate_network.auth

import com.tencent.icreate_network.OnRequestListener
import com.tencent.icreate_network.entity.AuthEntity
import com.tencent.icreate_network.entity.CommonData

/**
 * Answer of the token request: a good one goes through AuthHandler.checkAuthResult, anything else fails.
 */
class ObtainRefreshTokenCallback(
    private val onAuthFailed: (errorMsg: String) -> Unit,
    private val authEntity: AuthEntity,
    private val onAuthSuccess: (refreshToken: String) -> Unit
) : OnRequestListener<HashMap<String, Any>> {

    override fun onSuccess(commonData: CommonData?, data: HashMap<String, Any>?) {
        // A null commonData fails too, since null != 0.
        if (commonData?.status != 0) {
            onAuthFailed("token status ${commonData?.status}, ${commonData?.msg}")
            return
        }
        // The caller's openId goes along under the key openid.
        AuthHandler.checkAuthResult(data, mapOf("openid" to authEntity.openId), onAuthSuccess, onAuthFailed)
    }

    override fun onFailure(errorCode: Int, errorMessage: String?) {
        onAuthFailed("errorCode is $errorCode, errorMessage is $errorMessage")
    }
}
