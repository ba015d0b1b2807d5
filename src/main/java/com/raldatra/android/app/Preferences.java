/*
 * Declares a key-value preference store shaped like Android's SharedPreferences. It has typed
 * getters that each take a default value, and an Editor whose setters return the editor, so
 * changes can be chained before apply or commit. A listener receives the store and the key that
 * changed.
 */
package com.raldatra.android.app;

import java.util.Map;
import java.util.Set;

public interface Preferences {
    interface OnChangeListener {
        void onChanged(Preferences preferences, String key);
    }

    interface Editor {
        Editor clear();

        Editor putBoolean(String key, boolean value);

        Editor putFloat(String key, float value);

        Editor putInt(String key, int value);

        Editor putLong(String key, long value);

        Editor putString(String key, String value);

        Editor putStringSet(String key, Set<String> values);

        Editor remove(String key);

        void apply();

        boolean commit();

        Editor destroy();
    }

    Map<String, ?> getAll();

    String getString(String str, String defValue);

    Set<String> getStringSet(String key, Set<String> defValues);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    boolean getBoolean(String key, boolean defValue);

    boolean contains(String key);

    Editor edit();
}
