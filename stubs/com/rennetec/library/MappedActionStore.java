// Stand-in for the proximity SDK's own MappedActionStore (missing from the tree): the app-event to action
// mapping from the application data, kept in the SDK's preferences.
package com.rennetec.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappedActionStore {
    private static MappedActionStore instance;

    private final Context context;
    private final SharedPreferences preferences;

    private MappedActionStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("proximity_mapped_actions", Context.MODE_PRIVATE);
    }

    public static synchronized MappedActionStore getInstance(Context context) {
        // One per application (a new application, as in tests, gets its own).
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MappedActionStore(context.getApplicationContext());
        }
        return instance;
    }

    /** Stores {eventId: [{"rule": n, ...values}]} as the server sends it. */
    public void save(JSONObject mapping) {
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (Iterator<String> keys = mapping.keys(); keys.hasNext(); ) {
            String eventId = keys.next();
            JSONArray actions = mapping.optJSONArray(eventId);
            if (actions != null) {
                editor.putString(eventId, actions.toString());
            }
        }
        editor.commit();
    }

    public ArrayList<MappedAction> getActions(Context context, String eventId) {
        ArrayList<MappedAction> result = new ArrayList<>();
        try {
            JSONArray actions = new JSONArray(preferences.getString(eventId, "[]"));
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                result.add(new MappedAction(action.optInt("rule"), action));
            }
        } catch (JSONException e) {
            Logger.error(context, "ProximitySDK", "mapped actions unreadable: " + e.getMessage());
        }
        return result;
    }
}
