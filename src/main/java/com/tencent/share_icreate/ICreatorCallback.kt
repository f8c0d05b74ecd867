/*
 * Singleton adapter that forwards user queries to a listener installed by SetupSDK.init; until
 * then, or with a null listener, both queries return null.
 */
package com.tencent.share_icreate

object ICreatorCallback : IAICreateAppInterface {
    private var listener: IAICreateAppInterface? = null

    internal fun init(callbackListener: IAICreateAppInterface?){
        this.listener = callbackListener
    }

    override fun loginUserType(): String? {
        return listener?.loginUserType()
    }

    override fun loginUserID(): String? {
        return listener?.loginUserID()
    }
}
