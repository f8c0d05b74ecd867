package com.tencent.grobot_hippy.mtt.hippy.common;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Hippy's HippyArray (relocated copy): a plain list of JS values. */
public class HippyArray {
    private final List<Object> values = new ArrayList<>();

    public void pushObject(Object value) {
        values.add(value);
    }

    public int size() {
        return values.size();
    }

    public Object get(int index) {
        return values.get(index);
    }

    public HippyMap getMap(int index) {
        Object v = values.get(index);
        return v instanceof HippyMap ? (HippyMap) v : null;
    }

    public boolean getBoolean(int index) {
        Object v = values.get(index);
        return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
