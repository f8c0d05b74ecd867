/*
 * Sends requests whose answers share a {status, msg, data} envelope and hands each result to an
 * OnRequestListener on the main thread. init must run first. request asks AuthHandler whether a
 * token is needed, and when one is, obtainRefreshToken stores the new token before send is queued
 * on the background pool. send ends every path, exceptions included, in one deliver call.
 */
package com.tencent.icreate_network

import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.icreate_network.auth.AuthHandler
import com.tencent.icreate_network.entity.CommonData
import com.tencent.icreate_network.utils.GsonUtils
import com.tencent.icreate_network.utils.thread.ThreadUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Requests to the iCreate server: JSON in and out ({status, msg, data}), the caller's identity and token in
 * headers, a token fetched through AuthHandler first when needed. Runs in the background, answers on the
 * main thread with data parsed as the listener's type argument.
 */
object RequestHelper {
    private const val TAG = "RequestHelper"
    const val BASE_URL = "https://icreate.example/"

    private var initInterface: IInitInterface? = null

    /**
     * Written by the auth success callback and read by send on pool threads. The last fetched
     * value is reused by requests that need no new one.
     */
    @Volatile
    private var token = ""

    fun init(init: IInitInterface) {
        initInterface = init
    }

    fun <T> post(
        path: String,
        params: Map<String, Any>,
        headers: Map<String, Any>? = null,
        listener: OnRequestListener<T>,
        noAuth: Boolean = false
    ) = request("POST", path, params, headers, listener, noAuth)

    /** Used for the token itself, so it asks for none. */
    fun <T> get(
        path: String,
        params: Map<String, Any>,
        headers: Map<String, Any>? = null,
        listener: OnRequestListener<T>,
        noAuth: Boolean = true
    ) = request("GET", path, params, headers, listener, noAuth)

    private fun <T> request(
        method: String, path: String, params: Map<String, Any>, headers: Map<String, Any>?,
        listener: OnRequestListener<T>, noAuth: Boolean
    ) {
        val init = initInterface
        if (init == null) {
            deliver { listener.onFailure(-1, "RequestHelper not init") }
            return
        }
        val auth = init.authInfo()
        if (!AuthHandler.needAuth(noAuth, auth)) {
            ThreadUtils.runInBackground(Runnable { send(method, path, params, headers, listener, auth.openId) })
            return
        }
        // The token is stored before send is queued, so send reads the new value; an auth failure
        // reaches the listener as -401.
        AuthHandler.obtainRefreshToken(auth, { newToken ->
            token = newToken
            ThreadUtils.runInBackground(Runnable { send(method, path, params, headers, listener, auth.openId) })
        }, { msg ->
            Log.e(TAG, "auth failed: $msg")
            deliver { listener.onFailure(-401, msg) }
        })
    }

    private fun <T> send(
        method: String, path: String, params: Map<String, Any>, headers: Map<String, Any>?,
        listener: OnRequestListener<T>, openId: String
    ) {
        try {
            // Each key and value is URL-encoded, so {"a": 1, "b": "x y"} gives "?a=1&b=x+y"; an
            // empty map leaves a bare "?".
            val query = if (method == "GET") "?" + params.entries.joinToString("&") {
                URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
            } else ""
            val conn = URL(BASE_URL + path + query).openConnection() as HttpURLConnection
            conn.requestMethod = method
            // Both are in milliseconds: 10 s to connect and 20 s to read. A timeout throws and
            // ends in onFailure(-1, ...).
            conn.connectTimeout = 10000
            conn.readTimeout = 20000
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.setRequestProperty("X-Open-Id", openId)
            conn.setRequestProperty("X-Token", token)
            conn.setRequestProperty("X-Client-Info", GsonUtils.obj2Json(initInterface?.clientInfo()))
            // These are set last, so a caller header with a default's name replaces the default.
            headers?.forEach { (k, v) -> conn.setRequestProperty(k, v.toString()) }
            if (method == "POST") {
                conn.doOutput = true
                conn.outputStream.use { it.write((GsonUtils.obj2Json(params) ?: "{}").toByteArray()) }
            }
            val code = conn.responseCode
            // Any status but 200, other 2xx codes included, fails with that HTTP code.
            if (code != HttpURLConnection.HTTP_OK) {
                val msg = (conn.errorStream ?: conn.inputStream)?.use { String(it.readBytes()) }
                deliver { listener.onFailure(code, msg ?: conn.responseMessage) }
                return
            }
            val body = conn.inputStream.use { String(it.readBytes()) }
            Log.d(TAG, "$path -> $body")
            // A body that is not a JSON object throws here and ends in onFailure(-1, ...).
            val json = JsonParser.parseString(body).asJsonObject
            // A missing status becomes -1, and a missing or JSON-null msg becomes null. status is
            // not checked, so a non-zero one still reaches onSuccess for the listener to judge.
            val common = CommonData(json.get("status")?.asInt ?: -1, json.get("msg")?.takeIf { !it.isJsonNull }?.asString)
            val data: T = parse(json.get("data"), dataType(listener))
            deliver { listener.onSuccess(common, data) }
        } catch (e: Exception) {
            Log.e(TAG, "$path failed: $e")
            deliver { listener.onFailure(-1, e.toString()) }
        }
    }

    /** The listener's type argument (Any when it has none). */
    private fun dataType(listener: OnRequestListener<*>): Type {
        // Searches the listener's class, then its superclasses, for a directly implemented
        // OnRequestListener<X>; ObtainRefreshTokenCallback yields HashMap<String, Any>.
        var c: Class<*>? = listener.javaClass
        while (c != null) {
            for (t in c.genericInterfaces) {
                if (t is ParameterizedType && t.rawType == OnRequestListener::class.java) {
                    val arg = t.actualTypeArguments[0]
                    // A wildcard such as ? extends Foo resolves to Foo.
                    return if (arg is WildcardType) arg.upperBounds[0] else arg
                }
            }
            c = c.superclass
        }
        return Any::class.java
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> parse(data: JsonElement?, type: Type): T {
        val raw = (type as? ParameterizedType)?.rawType ?: type
        if (raw == String::class.java) {
            // Absent or null data gives "", a primitive gives its text (5 gives "5"), and an
            // object or array gives its JSON text.
            return (if (data == null || data.isJsonNull) "" else if (data.isJsonPrimitive) data.asString else data.toString()) as T
        }
        val present = data?.takeIf { !it.isJsonNull }
            ?: if (raw is Class<*> && Collection::class.java.isAssignableFrom(raw)) JsonParser.parseString("[]") else JsonObject()
        return GsonUtils.gson.fromJson(present, type)
    }

    /**
     * An exception from the listener is logged and dropped rather than thrown into the main loop.
     */
    private fun deliver(block: () -> Unit) {
        ThreadUtils.runInMainThread(Runnable {
            try {
                block()
            } catch (e: Exception) {
                Log.e(TAG, "listener threw: $e")
            }
        })
    }
}
