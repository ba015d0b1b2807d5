/*
 * Reads or writes a field found by class name, and swallows every exception.
 */
package com.raldatra.android.util;

import java.lang.reflect.Field;

public final class ReflectionUtils {

    public static <E> E getStaticField(Object instance, String parent, String field, E defaultValue) {
        try {
            // getField finds only public fields, inherited ones included. Any lookup or access
            // failure returns defaultValue, and the cast here is unchecked.
            return (E) Class.forName(parent).getField(field).get(instance);
        } catch (Exception ignore) {
            return defaultValue;
        }
    }

    public static void setStaticField(Object instance, String parent, String field, Object value) {
        try {
            // getDeclaredField plus setAccessible reaches private fields of that exact class only.
            // On failure the value is silently left unset.
            final Field f = Class.forName(parent).getDeclaredField(field);
            f.setAccessible(true);
            f.set(instance, value);
        } catch (Exception ignore) {
        }
    }

}
