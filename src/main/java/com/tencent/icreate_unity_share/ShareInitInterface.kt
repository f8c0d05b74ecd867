/*
 * Host-side source of settings: storage keys in a loose map and the sharer as a ShareEntity.
 */
package com.tencent.icreate_unity_share

import com.tencent.icreate_unity_share.entity.ShareEntity

/**
 * What the host gives the share SDK: the COS bucket (bucket, region, appId) and who shares.
 */
interface ShareInitInterface {
    fun cosInfo(): Map<String, Any>
    fun shareInfo(): ShareEntity
}
