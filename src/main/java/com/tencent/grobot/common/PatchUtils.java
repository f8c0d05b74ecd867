/*
 * Supplies the class loader and layout inflater for the SDK's classes and layouts. The loader is
 * always the one that loaded PatchUtils itself, and the inflater comes from the given context.
 */
package com.tencent.grobot.common;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Class loading of the SDK's own classes, which a hot-fix patch may replace: the loader that
 * loaded this class.
 */
public final class PatchUtils {
    private PatchUtils() {
    }

    public static ClassLoader getSafePatchedClassLoader(Context context) {
        return PatchUtils.class.getClassLoader();
    }

    public static LayoutInflater getPatchClassLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }
}
