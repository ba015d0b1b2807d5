// Stand-in for the proximity SDK's own EventStore (missing from the tree): takes each campaign event that
// fired and hands it to ProximityActivity, which runs the campaign's action and reports it.
package com.rennetec.library;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class EventStore {
    private static EventStore instance;

    private final Context context;
    private final ArrayList<VisitEvent> stored = new ArrayList<>();

    private EventStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EventStore getInstance(Context context) {
        // One per application (a new application, as in tests, gets its own).
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EventStore(context);
        }
        return instance;
    }

    /**
     * @param state 1 enter, 2 dwell, 3 exit, 4 hover or connect, 5 disconnect
     */
    public void storeEvent(int state, ProximityObject target, VisitEvent event) {
        synchronized (this) {
            stored.add(event);
        }
        Intent intent = new Intent(context, ProximityActivity.class)
                .setAction(target.getIntentAction())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(target.getExtraName(), target)
                .putExtra("uuid", target.getVisitId())
                .putExtra("state", state)
                .putExtra("com.smartwhere.proximity.Event", event.getCampaign());
        context.startActivity(intent);
    }

    public synchronized List<VisitEvent> getStoredEvents() {
        return new ArrayList<>(stored);
    }
}
