/*
 * Reflection lookups that search an object's runtime class first and then each superclass up to
 * Object. The first match found is made accessible and returned.
 */
package com.tencent.grobot.sdkfix.impl.tinker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Finds a field or method by name on an object's class or its superclasses, made accessible.
 */
public final class ShareReflectUtil {
    private ShareReflectUtil() {
    }

    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        // The closest declaration wins, so a name declared on both a subclass and its parent
        // resolves to the subclass's. Interfaces are not searched, and a null instance throws
        // NullPointerException.
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // on to the superclass
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                // Parameter types must match the declaration exactly, so a method taking an int is
                // not found when searched with Integer.class.
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // on to the superclass
            }
        }
        throw new NoSuchMethodException("Method " + name + Arrays.toString(parameterTypes)
                + " not found in " + instance.getClass());
    }
}
