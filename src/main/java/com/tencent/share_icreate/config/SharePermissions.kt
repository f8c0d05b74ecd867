/*
 * Permission names for one platform; the Kotlin default is an empty list.
 */
package com.tencent.share_icreate.config

data class SharePermissions(val permissions: List<String>? = mutableListOf())
