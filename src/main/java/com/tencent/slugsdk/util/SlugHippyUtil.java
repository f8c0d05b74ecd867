/*
 * Converts JSON object text to a HippyMap recursively. toMap copies each key's value through
 * toHippy, which turns nested objects into maps, arrays into HippyArray element by element, and
 * JSONObject.NULL into Java null.
 */
package com.tencent.slugsdk.util;

import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON text to Hippy data: objects become HippyMap, arrays HippyArray, other values stay as they are.
 */
public class SlugHippyUtil {
    private static final String TAG = "SlugHippyUtil";

    /** An empty or malformed text gives an empty map. */
    public static HippyMap strToHippyMap(String str) {
        // A parse error, or top-level text that isn't an object, is logged and falls through to an
        // empty map.
        try {
            if (SlugUtil.strNotEmpty(str)) {
                return toMap(new JSONObject(str));
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return new HippyMap();
    }

    private static HippyMap toMap(JSONObject json) {
        HippyMap map = new HippyMap();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.pushObject(key, toHippy(json.opt(key)));
        }
        return map;
    }

    private static Object toHippy(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            HippyArray array = new HippyArray();
            for (int i = 0; i < json.length(); i++) {
                array.pushObject(toHippy(json.opt(i)));
            }
            return array;
        }
        // Numbers, strings and booleans pass through as is; e.g. {"a":[1,null]} yields a map with
        // a -> [1, null].
        return value == JSONObject.NULL ? null : value;
    }
}
