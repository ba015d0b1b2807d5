/*
 * Builds two lookup maps for one enum class, between its constants and their Gson names, by
 * reading each constant field's annotation once. After that, lookups need no reflection. Instances
 * are made only through of.
 */
package com.raldatra.android.util;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the constants of an enum to the names Gson writes for them ({@link SerializedName}, else
 * the constant's name) and back. Unknown or null names give null.
 */
public final class EnumSerializedNames<E extends Enum<E>> {

    private final Map<String, E> byName = new HashMap<>();
    private final Map<E, String> byConstant = new HashMap<>();

    private EnumSerializedNames(Class<E> type) {
        for (E constant : type.getEnumConstants()) {
            String name = constant.name();
            try {
                // getEnumConstants and the public constant fields describe the same constants. A
                // NoSuchFieldException is rethrown as an unchecked IllegalStateException.
                SerializedName annotation = type.getField(name).getAnnotation(SerializedName.class);
                if (annotation != null) {
                    name = annotation.value();
                    // Alternate names are added only to byName, so reading accepts them while
                    // writing always gives the primary value. When two constants claim the same
                    // name, the one put later wins.
                    for (String alternate : annotation.alternate()) {
                        byName.put(alternate, constant);
                    }
                }
            } catch (NoSuchFieldException e) {
                throw new IllegalStateException(e);
            }
            byName.put(name, constant);
            byConstant.put(constant, name);
        }
    }

    public static <E extends Enum<E>> EnumSerializedNames<E> of(Class<E> type) {
        return new EnumSerializedNames<>(type);
    }

    public E fromSerializedName(String name) {
        return name == null ? null : byName.get(name);
    }

    public String toSerializedName(E constant) {
        return constant == null ? null : byConstant.get(constant);
    }
}
