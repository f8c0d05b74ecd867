package com.tencent.mtt.hippy.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Hippy stand-in: the map that goes between native code and JS, a plain key/value holder. */
public class HippyMap {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public void pushString(String key, String value) { map.put(key, value); }
    public void pushInt(String key, int value) { map.put(key, value); }
    public void pushLong(String key, long value) { map.put(key, value); }
    public void pushDouble(String key, double value) { map.put(key, value); }
    public void pushBoolean(String key, boolean value) { map.put(key, value); }
    public void pushMap(String key, HippyMap value) { map.put(key, value); }
    public void pushArray(String key, HippyArray value) { map.put(key, value); }
    public void pushObject(String key, Object value) { map.put(key, value); }

    public Object get(String key) { return map.get(key); }
    public boolean containsKey(String key) { return map.containsKey(key); }
    public int size() { return map.size(); }
    public Set<String> keySet() { return map.keySet(); }
    public Set<Map.Entry<String, Object>> entrySet() { return map.entrySet(); }

    public String getString(String key) {
        Object v = map.get(key);
        return v == null ? null : v.toString();
    }

    public int getInt(String key) {
        Object v = map.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double getDouble(String key) {
        Object v = map.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object v = map.get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public HippyMap getMap(String key) {
        Object v = map.get(key);
        return v instanceof HippyMap ? (HippyMap) v : null;
    }

    public HippyArray getArray(String key) {
        Object v = map.get(key);
        return v instanceof HippyArray ? (HippyArray) v : null;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
