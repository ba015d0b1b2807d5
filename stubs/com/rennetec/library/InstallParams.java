// Stand-in for the proximity SDK's own InstallParams (missing from the tree): the runtime configuration
// (install referrer and configuration intents) kept as key/value pairs.
package com.rennetec.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class InstallParams {
    private InstallParams() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("proximity_install_params", Context.MODE_PRIVATE);
    }

    /** Returns the stored parameters, or null when none were saved. */
    public static HashMap<String, String> load(Context context) {
        Map<String, ?> all = preferences(context).getAll();
        if (all.isEmpty()) {
            return null;
        }
        HashMap<String, String> params = new HashMap<>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return params;
    }

    public static void save(Context context, HashMap<String, String> params) {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().commit();
    }
}
