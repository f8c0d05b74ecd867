/*
 * Wraps Gson so that a failed conversion is logged and returns a fallback instead of throwing:
 * null from obj2Json and json2Obj, an empty map from json2Map. RequestHelper also uses gson
 * directly.
 */
package com.tencent.icreate_network.utils

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object GsonUtils {
    private const val TAG = "GsonUtils"
    val gson: Gson = Gson()

    // Untyped values keep whole numbers whole (mediaType 1 stays 1, not 1.0)
    private val mapGson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()

    /**
     * Gson writes a null object as the text null, so a null result means an exception.
     */
    fun obj2Json(obj: Any?): String? = try {
        gson.toJson(obj)
    } catch (e: Exception) {
        Log.e(TAG, "obj2Json: $e")
        null
    }

    fun <T> json2Obj(json: String?, type: Type): T? = try {
        gson.fromJson<T>(json, type)
    } catch (e: Exception) {
        Log.e(TAG, "json2Obj: $e")
        null
    }

    fun <T> json2ObjList(json: String?, clazz: Class<T>): List<T>? =
        json2Obj<ArrayList<T>>(json, TypeToken.getParameterized(ArrayList::class.java, clazz).type)

    fun json2Map(json: String?): Map<String, Any> = try {
        // Null or empty json makes fromJson return null, which maps to an empty map.
        mapGson.fromJson<Map<String, Any>>(json, object : TypeToken<LinkedHashMap<String, Any>>() {}.type) ?: emptyMap()
    } catch (e: Exception) {
        Log.e(TAG, "json2Map: $e")
        emptyMap()
    }
}
