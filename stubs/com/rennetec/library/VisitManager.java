// Stand-in for the proximity SDK's own VisitManager (missing from the tree): the geofence side of visits.
// A "geofence-transition" service command moves the fence's visit (enter 1, dwell 2, exit 3), fires its
// campaign event (now or after the campaign's delay) and queues a tracking event for upload.
package com.rennetec.library;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;

public class VisitManager {
    private final Context context;
    private final DebugFlags settings;

    public VisitManager(Context context, DebugFlags settings) {
        this.context = context;
        this.settings = settings;
    }

    /** Fence timers are the delayed campaign events of fences. */
    static void cancelDwellTimers() {
        ProximityService service = ProximityService.getInstance();
        if (service != null) {
            DelayedEventQueue.getInstance(service).cancelFenceEvents();
        }
    }

    public void handleIntent(Intent intent) {
        if (!"geofence-transition".equals(intent.getAction())) {
            return;
        }
        Fence fence = FenceList.getInstance(context).getFence(intent.getStringExtra("id"));
        if (fence == null) {
            Logger.info(context, "ProximitySDK", "geofence-transition for unknown fence " + intent.getStringExtra("id"));
            return;
        }
        int transition = intent.getIntExtra("transition", 0);
        EventType type;
        EventSource source;
        int state;
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                type = EventType.ENTER_EVENT;
                source = EventSource.swGeoEnter;
                state = 1;
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                type = EventType.DWELL_EVENT;
                source = EventSource.swGeoDwell;
                state = 2;
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                type = EventType.EXIT_EVENT;
                source = EventSource.swGeoExit;
                state = 3;
                break;
            default:
                return;
        }
        long now = System.currentTimeMillis();
        if (state == 1 || fence.getVisitId() == null) {
            fence.startNewVisit();
        }
        fence.setState(state);
        fence.setStateStartTime(now);
        fence.setLastSeenTime(now);
        VisitEvent event = fence.getEvent(context, type);
        if (event != null) {
            if (event.isDelayed()) {
                DelayedEventQueue.getInstance(context).add(context, new DelayedEvent(now, event, null, state, fence));
            } else {
                EventStore.getInstance(context).storeEvent(state, fence, event);
            }
            event.markTriggered(context, now);
            fence.recordEvent(type, event);
        }
        EventSender sender = sender();
        if (sender != null) {
            sender.trackEvent(context, fence, source);
        }
    }

    private static EventSender sender() {
        ProximityService service = ProximityService.getInstance();
        return service == null ? null : service.eventSender;
    }

    /** Closes the open fence visits (the service is stopping). */
    public void closeVisits() {
        EventSender sender = sender();
        for (Fence fence : FenceList.getInstance(context).getFenceObjects()) {
            if ((fence.getState() == 1 || fence.getState() == 2) && sender != null) {
                sender.closeVisit(context, new LastLocationProvider(context).getLastLocation(), fence, EventSource.swGeoExit);
            }
        }
    }

    /** Sends the open fence visits with what the scan caches collected inside them. */
    public void flushPeriodicVisits() {
        EventSender sender = sender();
        if (sender == null) {
            return;
        }
        for (Fence fence : FenceList.getInstance(context).getFenceObjects()) {
            if (fence.getState() == 1 || fence.getState() == 2) {
                BeaconScanCache.getInstance().drain(fence.getIdentifier());
                WifiScanCache.getInstance().drain(fence.getIdentifier());
                sender.trackLocationEvent(new LastLocationProvider(context).getLastLocation(), fence, EventSource.swGeoDwell);
            }
        }
    }
}
