// Stand-in for the proximity SDK's own GeofenceLoader (missing from the tree): loads the geofences with
// campaigns from the SDK's server and registers them with Play services geofencing, whose transitions reach
// ReceiveTransitionsIntentService.
package com.rennetec.library;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

import org.json.JSONObject;

public class GeofenceLoader {
    private static LoadTask shared;

    private final Context context;

    public final Runnable loadTask;

    public GeofenceLoader(Context context) {
        this.context = context.getApplicationContext();
        this.loadTask = sharedTask(this.context);
    }

    /** One task per application, so a new loader can remove a scheduled load (handlers match by identity). */
    private static synchronized LoadTask sharedTask(Context context) {
        if (shared == null || shared.context != context) {
            shared = new LoadTask(context);
        }
        return shared;
    }

    public void schedule(long delayMillis) {
        ProximityService.geoFenceUpdateHandler.removeCallbacks(loadTask);
        ProximityService.geoFenceUpdateHandler.postDelayed(loadTask, delayMillis);
    }

    static PendingIntent transitionsIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, ReceiveTransitionsIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public void removeAllFences() {
        try {
            LocationServices.getGeofencingClient(context).removeGeofences(transitionsIntent(context));
        } catch (RuntimeException e) {
            Logger.error(context, "ProximitySDK", "removeAllFences: " + e.getMessage());
        }
    }

    void register() {
        ArrayList<Geofence> geofences = new ArrayList<>();
        for (Fence fence : FenceList.getInstance(context).getFenceObjects()) {
            geofences.add(new Geofence.Builder().setRequestId(fence.getIdentifier())
                    .setCircularRegion(fence.getLatitude(), fence.getLongitude(), fence.getRadius())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setLoiteringDelay(Math.max(1, fence.getDwellDelay()) * 1000)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL
                            | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }
        if (geofences.isEmpty() || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            GeofencingRequest request = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofences(geofences).build();
            LocationServices.getGeofencingClient(context).addGeofences(request, transitionsIntent(context));
        } catch (RuntimeException e) {
            Logger.error(context, "ProximitySDK", "addGeofences: " + e.getMessage());
        }
    }

    private static final class LoadTask implements Runnable {
        private final Context context;

        LoadTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            new Thread(() -> {
                JSONObject data = new RestClient(context).getObject("fences");
                if (data != null) {
                    FenceList.getInstance(context).load(data.optJSONArray("fences"), data.optInt("tracking"));
                    new GeofenceLoader(context).register();
                }
                TimerStore.getInstance(context).setGeofenceLoadTime(System.currentTimeMillis() + 60 * 60 * 1000L);
            }).start();
        }
    }
}
