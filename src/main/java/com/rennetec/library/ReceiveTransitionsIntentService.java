/*
 * Runs each delivered intent on the IntentService worker thread and decodes it into a
 * GeofencingEvent. It then logs an error, logs an unrecognized transition, or starts one
 * ProximityService command for each triggering geofence.
 */
package com.rennetec.library;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

/**
 * Forwards geofence transitions to {@link ProximityService}.
 */
public class ReceiveTransitionsIntentService extends IntentService {

    private static final String TAG = "ProximitySDK";

    public ReceiveTransitionsIntentService () {
        super("ReceiveTransitionsIntentService");
    }

    @Override
    public void onCreate () {
        super.onCreate ();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        // An event with an error is logged only when logging is on, and it never reaches
        // ProximityService.
        if (event.hasError()) {
            String errorMsg = GeofenceErrors.getErrorString(event.getErrorCode());
            if (DebugFlags.logging) Log.e(TAG, errorMsg);
            return;
        }


        int transition = event.getGeofenceTransition();
        // Enter, dwell and exit are the only transitions forwarded; any other value falls to the
        // else branch and is only logged.
        if (transition==Geofence.GEOFENCE_TRANSITION_ENTER || transition==Geofence.GEOFENCE_TRANSITION_DWELL
                || transition==Geofence.GEOFENCE_TRANSITION_EXIT) {

            List<Geofence> triggeringFences = event.getTriggeringGeofences();
            Context ctx = getApplicationContext();

            // One start request is sent per fence, so an event that matches two fences sends two
            // intents with the same transition code but different ids.
            for (int i=0; i<triggeringFences.size(); i++) {
                String geofenceId = triggeringFences.get(i).getRequestId();

                if (DebugFlags.logging) Log.i(TAG, "(geofence-transition) received geofence event id=" + geofenceId);

                Intent serviceIntent = new Intent(this, ProximityService.class);
                serviceIntent.setAction("geofence-transition");
                // The extras carry the fence's request id under "id" and the raw transition
                // constant under "transition".
                Bundle mBundle = new Bundle();
                mBundle.putString("id", geofenceId);
                mBundle.putInt("transition", transition);
                serviceIntent.putExtras(mBundle);
                ctx.startService(serviceIntent);

            }
            if (DebugFlags.logging) Log.d(TAG, "(geofence-transition) Received transition type: " + transition);
        } else {
            if (DebugFlags.logging) Log.d(TAG, "(geofence-transition) Received invalid geofence transition type of " + transition);
        }
    }
}
