// Stand-in for the proximity SDK's own EventSender (missing from the tree): queues tracking events (visits of
// beacons, Wi-Fi networks and fences) and uploads them in batches through RestClient, on its own thread,
// after the flush delay.
package com.rennetec.library;

import android.content.Context;
import android.location.Location;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender implements Runnable {
    private final Context context;
    private final RestClient restClient;
    private JSONArray pending = new JSONArray();
    private long flushAt = Long.MAX_VALUE;

    public EventSender(Context context) {
        this.context = context;
        this.restClient = new RestClient(context);
    }

    private JSONObject event(ProximityObject target, EventSource source, String kind) throws JSONException {
        JSONObject event = new JSONObject().put("kind", kind).put("source", source.name())
                .put("object_type", target.getIntentAction()).put("object_id", target.getId())
                .put("visit_id", target.getVisitId()).put("state", target.getState())
                .put("time", System.currentTimeMillis());
        if (DebugFlags.advertiserId != null) {
            event.put("advertiser_id", DebugFlags.advertiserId);
        }
        JSONObject attributes = new JSONObject();
        for (Map.Entry<String, String> entry : UserAttributeStore.getInstance(context).getAttributes().entrySet()) {
            attributes.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : InstallTracker.getInstance().getParams().entrySet()) {
            attributes.put(entry.getKey(), entry.getValue());
        }
        return event.put("attributes", attributes);
    }

    private synchronized void queue(JSONObject event) {
        pending.put(event);
        flush(ProximitySettings.getInstance().getEventFlushDelay());
    }

    public void trackEvent(Context context, ProximityObject target, EventSource source) {
        try {
            queue(event(target, source, "visit"));
        } catch (JSONException e) {
            Logger.error(context, "ProximitySDK", "trackEvent: " + e.getMessage());
        }
    }

    public void trackLocationEvent(Location location, ProximityObject target, EventSource source) {
        try {
            JSONObject event = event(target, source, "location");
            if (location != null) {
                event.put("lat", location.getLatitude()).put("lng", location.getLongitude())
                        .put("accuracy", location.getAccuracy());
            }
            queue(event);
        } catch (JSONException e) {
            Logger.error(context, "ProximitySDK", "trackLocationEvent: " + e.getMessage());
        }
    }

    public void closeVisit(Context context, Location location, ProximityObject target, EventSource source) {
        try {
            JSONObject event = event(target, source, "close");
            if (location != null) {
                event.put("lat", location.getLatitude()).put("lng", location.getLongitude());
            }
            queue(event);
        } catch (JSONException e) {
            Logger.error(context, "ProximitySDK", "closeVisit: " + e.getMessage());
        }
    }

    /** Sends what is queued after the delay (an earlier pending flush stays). */
    public synchronized void flush(long delayMillis) {
        flushAt = Math.min(flushAt, System.currentTimeMillis() + delayMillis);
        notifyAll();
    }

    public synchronized int getPendingCount() {
        return pending.length();
    }

    @Override
    public void run() {
        try {
            while (!Thread.interrupted()) {
                JSONArray batch;
                synchronized (this) {
                    long now = System.currentTimeMillis();
                    if (pending.length() == 0 || now < flushAt) {
                        wait(pending.length() == 0 ? 1000 : Math.max(1, Math.min(1000, flushAt - now)));
                        continue;
                    }
                    batch = pending;
                    pending = new JSONArray();
                    flushAt = Long.MAX_VALUE;
                }
                if (!restClient.sendEvents(batch)) {
                    synchronized (this) {
                        // Kept for the next flush; the server may be unreachable for a while.
                        for (int i = 0; i < batch.length(); i++) {
                            pending.put(batch.opt(i));
                        }
                        flushAt = System.currentTimeMillis() + 60000;
                    }
                }
            }
        } catch (InterruptedException e) {
            // The service stopped.
        }
    }
}
