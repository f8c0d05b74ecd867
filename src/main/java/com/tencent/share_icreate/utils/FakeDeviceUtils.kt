/*
 * Gives a persistent random device ID: the first call stores a random UUID in private preferences,
 * and later calls return that stored value until the app's data is cleared.
 */
package com.tencent.share_icreate.utils

import android.content.Context
import android.text.TextUtils
import java.util.UUID

object FakeDeviceUtils {

    private const val FAKE_DATA = "icreate_fake_data"

    private const val DEVICE_ID = "fake_device_id"

    fun obtainDeviceId(context: Context): String {
        val fakeDeviceSp = context.getSharedPreferences(FAKE_DATA, 0)
        var myId = fakeDeviceSp.getString(DEVICE_ID, "")
        // A missing key and an empty stored string both lead to a new UUID being generated and
        // saved.
        if (TextUtils.isEmpty(myId)) {
            myId = UUID.randomUUID().toString()
            fakeDeviceSp.edit().putString(DEVICE_ID, myId).apply()
        }
        return myId ?: ""
    }
}
