/*
 * Tracks whether the current token is still usable and fetches a new one when needed. needAuth
 * decides from the recorded openId and the time elapsed since updateTimeMs. checkAuthResult
 * validates a token response, sets the expiry window and stamps the time. obtainRefreshToken sends
 * parameters signed by createRefreshTokenParams through RequestHelper and records the openId on
 * success. All of this state lives in the object and is shared by every caller.
 */
package com.tencent.icreate_network.auth

import com.tencent.icreate_network.RequestHelper
import com.tencent.icreate_network.entity.AuthEntity
import com.tencent.icreate_network.utils.GsonUtils
import com.tencent.icreate_network.utils.TimeUtils

object AuthHandler {

    /**
     * With updateTimeMs at 0, the elapsed time equals the whole current epoch time, so the token
     * counts as expired until checkAuthResult stamps a real time.
     */
    private const val EMPTY_TIME = 0L;

    /**
     * 最近一次更新的时间
     */
    private var updateTimeMs = EMPTY_TIME

    /**
     * 多久过期,默认4分钟
     */
    private var mTimeoutMS: Double =  (4.0 * 60 * 1000)

    //默认的用户身份验证字符串
    private var refreshToken = "REFRESH_TOKEN_PLACEHOLDER"

    // 记录运行期间的openId,当运行期间更换账号了,自动刷新token
    private var runtimeOpenId: String = ""

    fun checkAuthResult(
      data: HashMap<String, Any>?, params: Map<String, Any>,
      onAuthSuccess: (refreshToken: String) -> Unit, onAuthFailed: (errorMsg: String) -> Unit,
    ) {
        if (data == null) {
            onAuthFailed.invoke("token data is null")
            return
        }
        try {
            // A missing key or a value that is not a Double makes the cast throw, and the catch
            // below reports it.
            val timeout:Double = data.get("timeout") as Double
            val token:String = data.get("token") as String

            if (timeout != 0.0 && token.isNotEmpty()) {
                // The timeout is reduced by 3, floored at 1, then scaled by 1000: 300 gives 297000
                // ms, while 2 gives -1, which becomes 1.0 and so 1000 ms.
                mTimeoutMS = (timeout - 3).takeIf {it > 0} ?: 1.0
                mTimeoutMS *= 1000


                updateTimeMs = System.currentTimeMillis()
                onAuthSuccess.invoke(token)
            } else {
                onAuthFailed.invoke("timeout or token error, token params ${GsonUtils.obj2Json(params)}")
            }
        } catch (e: Exception) {
            onAuthFailed.invoke("token catch error $e")
        }
    }

    /**
     * The comparison is strictly greater, so an elapsed time of exactly mTimeoutMS still counts as
     * valid.
     */
    private fun isTokenExpired() = (System.currentTimeMillis() - updateTimeMs) > mTimeoutMS

    /**
     * Returns true when noAuth is false and either the openId differs from the one stored by the
     * last successful obtainRefreshToken or the time window has passed.
     */
    fun needAuth(noAuth:Boolean,authEntity: AuthEntity):Boolean {
        // 无需校验
        if(noAuth ) return false
        //记录的openId和当前传递的OpenId必须一致,或者token是否在有效期内
        return runtimeOpenId != authEntity.openId || isTokenExpired()
    }

    /**
     * 获取refreshToken进行重新鉴权
     */
    fun obtainRefreshToken(
      authEntity: AuthEntity, onAuthSuccess: (token: String) -> Unit,
      onAuthFailed: (errorMsg: String) -> Unit,
    ) {
        val params = createRefreshTokenParams(authEntity, 0L)
        // Drops any "t" entry from createParams; with ms 0 the signature comes from encryptNoT,
        // which takes no time.
        params.remove("t")
        RequestHelper.get(
            "isdk/api/get_server_time",
            params,
            mutableMapOf(),
            ObtainRefreshTokenCallback(onAuthFailed, authEntity,
                onAuthSuccess = { refreshToken ->
                    runtimeOpenId = authEntity.openId
                    onAuthSuccess.invoke(refreshToken)
                })
        )
    }

    fun createRefreshTokenParams(authEntity:AuthEntity, ms:Long): MutableMap<String, Any> {

        val t  = TimeUtils.msToS(System.currentTimeMillis())
        // ms 0 selects the time-free signature and the current time in seconds as the time value;
        // any other ms is used for both the signature and the time value.
        val sign = if (ms == 0L) authEntity.encryptNoT(refreshToken) else authEntity.encrypt(refreshToken, ms)
        return authEntity.createParams(if (ms == 0L) t else ms, sign)
    }

}
