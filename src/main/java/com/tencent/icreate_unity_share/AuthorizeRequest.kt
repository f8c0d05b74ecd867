/*
 * Each authorization action carries a fixed integer: query 0, bind 1, unbind 2.
 */
package com.tencent.icreate_unity_share

/**
 * The request values of authorizePlatform.
 */
enum class AuthorizeRequest(val index: Int) {
    AuthorizeRequestQuery(0),
    AuthorizeRequestBind(1),
    AuthorizeRequestUnbind(2)
}
