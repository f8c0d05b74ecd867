package com.tencent.mtt.hippy.common;

import java.util.ArrayList;
import java.util.List;

/** Hippy stand-in: the array that goes between native code and JS, a plain list holder. */
public class HippyArray {
    private final List<Object> list = new ArrayList<>();

    public void pushString(String value) { list.add(value); }
    public void pushInt(int value) { list.add(value); }
    public void pushDouble(double value) { list.add(value); }
    public void pushBoolean(boolean value) { list.add(value); }
    public void pushMap(HippyMap value) { list.add(value); }
    public void pushArray(HippyArray value) { list.add(value); }
    public void pushObject(Object value) { list.add(value); }

    public int size() { return list.size(); }
    public Object get(int index) { return list.get(index); }

    public String getString(int index) {
        Object v = list.get(index);
        return v == null ? null : v.toString();
    }

    public int getInt(int index) {
        Object v = list.get(index);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public boolean getBoolean(int index) {
        Object v = list.get(index);
        return v instanceof Boolean && (Boolean) v;
    }

    public HippyMap getMap(int index) {
        Object v = list.get(index);
        return v instanceof HippyMap ? (HippyMap) v : null;
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
