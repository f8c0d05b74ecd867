package com.tencent.icreate_network.entity

/**
 * The envelope of every answer: status 0 is success, msg tells why not.
 */
data class CommonData(val status: Int, val msg: String?)
