/*
 * Helpers that convert lists and read their ends, all accepting null input but with different null
 * rules: toArrayList and asArrayList return null, while toLinkedList returns an empty list.
 */
package com.raldatra.android.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * List copies and list building.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** A new ArrayList with the items of the collection, or null for null. */
    public static <T> ArrayList<T> toArrayList(Collection<? extends T> items) {
        return items == null ? null : new ArrayList<T>(items);
    }

    /** The list itself when it is already an ArrayList, else a copy; null for null. */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> asArrayList(Collection<? extends T> items) {
        if (items instanceof ArrayList) {
            // No copy is made here, so changes made through the result reach the caller's list.
            return (ArrayList<T>) items;
        }
        return toArrayList(items);
    }

    public static <T> LinkedList<T> toLinkedList(Collection<? extends T> items) {
        return items == null ? new LinkedList<T>() : new LinkedList<T>(items);
    }

    @SafeVarargs
    public static <T> List<T> unmodifiableListOf(T... items) {
        // The array is copied into a new list before wrapping, so later writes to an array passed
        // as varargs do not show through. add and set on the result throw.
        return Collections.unmodifiableList(new ArrayList<T>(Arrays.asList(items)));
    }

    public static <T> T first(List<T> list) {
        // Returns null for a null or empty list, which callers cannot tell apart from a list whose
        // first item is null.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public static <T> T last(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
