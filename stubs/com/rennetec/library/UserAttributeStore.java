// Stand-in for the proximity SDK's own UserAttributeStore (missing from the tree): the app's user attributes
// sent with tracking events.
package com.rennetec.library;

import android.content.Context;

import java.util.HashMap;

public class UserAttributeStore {
    private static UserAttributeStore instance;

    private final HashMap<String, String> attributes = new HashMap<>();

    public static synchronized UserAttributeStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserAttributeStore();
        }
        return instance;
    }

    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized HashMap<String, String> getAttributes() {
        return new HashMap<>(attributes);
    }
}
