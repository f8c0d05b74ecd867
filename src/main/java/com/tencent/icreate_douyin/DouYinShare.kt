/*
 * Sends videos or a sign-in request through d, and keeps the caller's listener in a field until
 * the answer arrives. setProviderFileName must run before sharing, since the content URIs depend
 * on it. A request that d reports as not sent clears the stored listener and fails at once with
 * -1.
 */
package com.tencent.icreate_douyin

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.douyin.d
import com.tencent.icreate_douyin.douyinapi.DouYinCallActivity
import java.io.File

/**
 * Share and sign-in through the Douyin app. The app answers to DouYinCallActivity, which hands the answer to
 * clientListener (share) or loginListener (sign-in).
 */
object DouYinShare {
    private const val TAG = "DouYinShare"
    private var providerFileName = ""

    var clientListener: DouYinClientListener? = null
    var loginListener: DouYinLoginListener? = null

    fun douYinInit(application: Application) {
        d.init(DouYinConfig.clientKey, DouYinCallActivity::class.java.name)
    }

    /** The FileProvider (authority packageName + "." + name) that hands the videos to the app. */
    fun setProviderFileName(name: String) {
        providerFileName = name
    }

    fun douYinShareVideo(
        activity: Activity,
        videoPaths: ArrayList<String>,
        params: MutableMap<String, Any?>,
        listener: DouYinShareListener
    ) {
        // getUriForFile throws IllegalArgumentException when no provider matches or a file lies
        // outside its paths, and one bad file fails the whole share. Package com.example.game with
        // name "files" gives authority com.example.game.files.
        val uris = try {
            videoPaths.mapTo(ArrayList<Uri>()) {
                FileProvider.getUriForFile(activity, activity.packageName + "." + providerFileName, File(it))
            }
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "no uri for the videos: $e")
            listener.onFailed(-1, e.message)
            return
        }
        // Takes each map's "tag": [{tag: run}, "x", {tag: null}] gives [run], and a missing or
        // non-list value gives no hashtags.
        val hashtags = (params["hashtags"] as? List<*>)
            ?.mapNotNullTo(ArrayList<String>()) { (it as? Map<*, *>)?.get("tag")?.toString() } ?: arrayListOf()
        val shareId = params["shareId"]?.toString()
        // One share at a time: a later call replaces this listener. shareId comes back through
        // onSuccess.
        clientListener = object : DouYinClientListener {
            override fun onSuccess() = listener.onSuccess(shareId)
            override fun onCancel(msg: String?) = listener.onCancel(msg)
            override fun onFailed(errCode: Int, errMsg: String?) = listener.onFailed(errCode, errMsg)
        }
        if (!d.a(activity).share(uris, hashtags, shareId)) {
            clientListener = null
            listener.onFailed(-1, "douyin share not sent")
        }
    }

    fun douYinAuthorize(activity: Activity, state: String, permissions: List<String>?, listener: DouYinLoginListener) {
        // Set before the request so the answer finds it. Null permissions give an empty scope, and
        // [a, b] gives "a,b".
        loginListener = listener
        val request = Authorization.Request()
        request.scope = permissions.orEmpty().joinToString(",")
        request.state = state
        if (!d.a(activity).authorize(request)) {
            loginListener = null
            listener.onFailed(state, -1, "douyin authorize not sent")
        }
    }
}
