/*
 * Checks whether a share platform's app is present by asking the package manager for each of its
 * packages.
 */
package com.tencent.icreate_unity_share.utils

import android.app.Activity
import android.content.pm.PackageManager

object AppUtils {
    // The apps that a platform's share and sign-in go through
    private val PACKAGES = mapOf(
        "SharePlatformDouyin" to listOf("com.ss.android.ugc.aweme"),
        "SharePlatformKuaishou" to listOf("com.smile.gifmaker", "com.kuaishou.nebula"),
        "SharePlatformBilibili" to listOf("tv.danmaku.bili"),
        "SharePlatformXhs" to listOf("com.xingin.xhs"),
        "SharePlatformTapTap" to listOf("com.taptap")
    )

    /** True when one of the platform's apps is installed; platforms without an app need none. */
    fun checkInstall(activity: Activity, platform: String): Boolean {
        // A platform missing from PACKAGES returns true without any lookup.
        val packages = PACKAGES[platform] ?: return true
        // any stops at the first installed package, so either app of a two-app platform is enough.
        // A missing package throws NameNotFoundException, which counts as false.
        return packages.any {
            try {
                activity.packageManager.getPackageInfo(it, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
