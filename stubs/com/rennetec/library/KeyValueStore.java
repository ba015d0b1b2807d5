// Stand-in for the proximity SDK's own KeyValueStore (missing from the tree): string values kept in the
// SDK's preferences; reading a key never written throws ClassNotFoundException, as its callers expect.
package com.rennetec.library;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyValueStore {
    private final SharedPreferences preferences;

    public KeyValueStore(Context context) {
        preferences = context.getSharedPreferences("proximity_store", Context.MODE_PRIVATE);
    }

    public Object read(String key) throws ClassNotFoundException {
        if (!preferences.contains(key)) {
            throw new ClassNotFoundException("No value stored for " + key);
        }
        return preferences.getString(key, null);
    }

    public void write(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
