/*
 * Config section holding the Douyin share permissions, or null when absent.
 */
package com.tencent.share_icreate.config

data class ShareModule(val douyin: SharePermissions? = null)
