/*
 * Builds a mutable HashSet from varargs, and duplicate elements collapse into one.
 */
package com.raldatra.android.util;

import java.util.Arrays;
import java.util.HashSet;

public final class SetUtils {

    public static <T> HashSet<T> newHashSet(T... elements) {
        return new HashSet<T>(Arrays.asList(elements));
    }
}
