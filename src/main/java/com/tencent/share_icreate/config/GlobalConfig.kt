/*
 * Process-wide settings written by SetupSDK.parseConfig; the permissions getter returns the live
 * backing list, never null, and setting null empties it.
 */
package com.tencent.share_icreate.config

object GlobalConfig {
    var isEnableSDK: Boolean = true
    private val sharePermissions: MutableList<String> = mutableListOf()

    var douYinSharePermissions: List<String>?
        get() = sharePermissions
        set(value) {
            sharePermissions.clear()
            value?.let { sharePermissions.addAll(it) }
        }
}
