/*
 * Immutable pair of account id and platform, with equality and hashing based on both values.
 */
package com.tencent.icreate_unity_share.entity

data class SharePlatformAccount(val accountId: String, val platform: String)
