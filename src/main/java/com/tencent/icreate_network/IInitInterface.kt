/*
 * Supplies an AuthEntity for the user and a map of client details to the network layer.
 */
package com.tencent.icreate_network

import com.tencent.icreate_network.entity.AuthEntity

/**
 * Asked on every request: who the user is and what the client is.
 */
interface IInitInterface {
    fun authInfo(): AuthEntity
    fun clientInfo(): Map<String, Any>
}
