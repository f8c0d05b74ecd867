/*
 * The host app supplies the logged-in user's type and ID through this contract.
 */
package com.tencent.share_icreate

interface IAICreateAppInterface {
    fun loginUserType(): String?
    fun loginUserID(): String?
}
