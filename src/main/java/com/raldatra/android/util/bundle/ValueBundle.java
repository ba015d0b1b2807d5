/*
 * Contract for storing and reading arbitrary objects under string keys.
 */
package com.raldatra.android.util.bundle;

public interface ValueBundle
{
    void put(String key, Object value);

    boolean contains(String key);

    Object get(String key);
}
