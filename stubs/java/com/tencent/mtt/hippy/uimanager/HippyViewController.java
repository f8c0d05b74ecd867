package com.tencent.mtt.hippy.uimanager;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Hippy stand-in: makes the native views of one component (named by @HippyController), sets their props through
 * the @HippyControllerProps setters and runs the UI functions that JS calls on them.
 */
public abstract class HippyViewController<T extends View> {

    protected abstract View createViewImpl(Context context);

    public void dispatchFunction(T view, String functionName, HippyArray params) {
    }

    public void dispatchFunction(T view, String functionName, HippyArray params, Promise promise) {
    }

    public void onViewDestroy(T view) {
    }

    /** Sets each prop of the map on the view; a prop given as null gets the setter's default. */
    public void updateProps(View view, HippyMap props) {
        if (props == null) {
            return;
        }
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                Method setter = findSetter(c, prop.getKey());
                if (setter != null) {
                    try {
                        setter.setAccessible(true);
                        setter.invoke(this, view, convert(prop.getValue(), setter.getParameterTypes()[1],
                                setter.getAnnotation(HippyControllerProps.class)));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("prop " + prop.getKey(), e);
                    }
                    break;
                }
            }
        }
    }

    private static Method findSetter(Class<?> c, String name) {
        for (Method m : c.getDeclaredMethods()) {
            HippyControllerProps p = m.getAnnotation(HippyControllerProps.class);
            if (p != null && p.name().equals(name) && m.getParameterTypes().length == 2) {
                return m;
            }
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type, HippyControllerProps p) {
        if (value == null) {
            switch (p.defaultType()) {
                case HippyControllerProps.NUMBER: value = p.defaultNumber(); break;
                case HippyControllerProps.BOOLEAN: value = p.defaultBoolean(); break;
                case HippyControllerProps.STRING: value = p.defaultString(); break;
                default: return null;
            }
        }
        if (type == String.class) {
            return value.toString();
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        }
        return value;
    }
}
