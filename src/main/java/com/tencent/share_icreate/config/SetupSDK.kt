/*
 * Initializes the SDK. init stores the host callback, configures RequestHelper with auth and
 * client info, posts a config request whose result updates GlobalConfig, then initializes
 * ShareHelper. The order matters because initNetwork reads the user type from ICreatorCallback,
 * which must already hold the host callback. User IDs come from the host when available, otherwise
 * from one random UUID kept for the life of the process.
 */
package com.tencent.share_icreate.config

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log

import com.tencent.icreate_network.IInitInterface
import com.tencent.icreate_network.OnRequestListener
import com.tencent.icreate_network.RequestHelper
import com.tencent.icreate_network.entity.AuthEntity
import com.tencent.icreate_network.entity.CommonData
import com.tencent.share_icreate.IAICreateAppInterface
import com.tencent.share_icreate.ICreatorCallback
import com.tencent.share_icreate.share.ShareHelper
import com.tencent.share_icreate.utils.FakeDeviceUtils
import com.tencent.share_icreate.utils.Logger

import java.util.UUID

object SetupSDK {
    const val BIZ: Int = 360
    private const val TAG = "ICreateSDK"
    const val SOURCE = "uamobile_live"
    const val APP_ID = "10006"
    private const val PACKAGE_NAME = "com.tencent.mf.uam"
    /**
     * Lazy, so one UUID is generated on the first fallback and reused by every later call.
     */
    private val randomUserId by lazy { UUID.randomUUID().toString() }

    fun init(activity: Activity, appId: String?, callbackInterface: IAICreateAppInterface?){
        ICreatorCallback.init(callbackInterface)
        initNetwork(activity)
        requestConfig(activity)
        ShareHelper.initShare(activity)
        Logger.d(TAG, "init success")
    }

    /**
     * The result arrives through the listener; until onSuccess runs, GlobalConfig keeps its
     * defaults, and a failure leaves them unchanged.
     */
    private fun requestConfig(context: Context) {
        RequestHelper.post(
            "iproxy/api/get_config",
            mutableMapOf(),
            mutableMapOf(),
            object : OnRequestListener<ConfigModel> {
                override fun onSuccess(commonData: CommonData?, data: ConfigModel?) {
                    // A null payload is logged by parseConfig.
                    parseConfig(context, data)
                }

                override fun onFailure(errorCode: Int, errorMessage: String?) {
                    Log.e(TAG, "No iCreate configuration has been fetched, err:$errorMessage")
                }
            },
            false)
    }

    fun parseConfig(context: Context, data: ConfigModel?) {
        // A null payload leaves every GlobalConfig value as it was.
        if (data == null) {
            Log.e(TAG, "No iCreate configuration has been fetched.")
            return
        }
        GlobalConfig.isEnableSDK = data.enableSDK
        // A missing shareModule or douyin entry clears the stored permission list rather than
        // keeping the old one.
        GlobalConfig.douYinSharePermissions = data.shareModule?.douyin?.permissions
    }

    private fun initNetwork(context: Context) {
        // Read once at setup: a numeric string such as "2" gives 2, while null or "abc" gives 3,
        // and later changes in the host are not seen.
        val  userType = ICreatorCallback.loginUserType()?.toIntOrNull() ?: 3
        RequestHelper.init(object : IInitInterface {
            // loginUserId is called on every request; without a login id each call gives the same
            // random id, so authInfo and clientInfo carry one id.
            override fun authInfo(): AuthEntity {
                return AuthEntity(
                    BIZ, loginUserId(),
                    SOURCE,
                    userType, FakeDeviceUtils.obtainDeviceId(context)
                )
            }

            override fun clientInfo(): Map<String, Any> {
                val clientInfo = mutableMapOf<String, Any>()
                clientInfo["appId"] = APP_ID
                clientInfo["appName"] = SOURCE
                clientInfo["appVer"] = "1.0.822"
                clientInfo["sdkVer"] = "1.0.822"
                clientInfo["appBuId"] = PACKAGE_NAME
                clientInfo["devId"] = "iCreate"
                clientInfo["devMod"] = Build.MODEL
                clientInfo["source"] = SOURCE
                clientInfo["osName"] = "Android"
                clientInfo["userId"] = loginUserId()
                // toMap returns a read-only copy, so RequestHelper cannot change the map built
                // here.
                return clientInfo.toMap()
            }
        })
    }

    /**
     * Empty and null IDs both take the random fallback, so the result is never null.
     */
    fun loginUserId(): String {
        var userid = ICreatorCallback.loginUserID()
        if (userid.isNullOrEmpty()) {
            userid = randomUserId
            Log.e(TAG, "login user id is null or empty, use random id:$userid")
        } else {
            Log.i(TAG, "Got login user id:$userid.")
        }
        return userid
    }
}
