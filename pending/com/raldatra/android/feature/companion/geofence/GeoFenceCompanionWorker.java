/*
 * Registers a companion's geofences with Google Play location services from a background worker
 * job. runWork calls addGeofences, which connects a GoogleApiClient for up to 3 seconds, builds
 * the request for the current companion, clears the geofences tied to the companion's broadcast
 * PendingIntent and adds the new ones. The add result is logged through the two listener
 * singletons. The client is kept in a field so that both runWork and onStopped can disconnect it.
 */
package com.raldatra.android.feature.companion.geofence;

import android.app.PendingIntent;
import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.raldatra.android.content.CompanionReceiver;
import com.raldatra.android.exception.GeofencePermissionException;
import com.raldatra.android.feature.companion.CompanionWorker;
import com.raldatra.android.geofence.GeofenceRequestBuilder;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.PermissionChecker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class GeoFenceCompanionWorker extends CompanionWorker {

    private static final String TAG = Logger.makeLogTag("GeoFenceCompanionWorker");

    /**
     * Exposes the log tag so the add listeners log under the same tag as the worker.
     */
    public static final String getTag() {
        return TAG;
    }

    /**
     * Created on each addGeofences call and null until then, which is why onStopped and runWork
     * check it before disconnecting.
     */
    private GoogleApiClient geoFenceApiClient;

    public GeoFenceCompanionWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    /*
     * registers the companion's geofences, replacing the previously registered ones
     */
    private void addGeofences() {
        geoFenceApiClient = (new GoogleApiClient.Builder(getApplicationContext())).addApi(LocationServices.API).build();

        // blockingConnect waits at most 3 seconds; if the client is not connected by then, nothing
        // is removed or added and an exception is recorded with Crashlytics instead.
        geoFenceApiClient.blockingConnect(3, TimeUnit.SECONDS);
        if (geoFenceApiClient.isConnected()) {
            GeofencingRequest geofencingRequest = new GeofenceRequestBuilder(getApplicationContext(), getCompanion(getCompanionId()), getOptions()).build();
            GeofencingClient geofencingClient = LocationServices.getGeofencingClient(getApplicationContext());
            // remove previous geoFence
            geofencingClient.removeGeofences(createGeofencePendingIntent());

            // The previous geofences have already been removed at this point, so a null request
            // leaves the companion with none registered.
            if (geofencingRequest == null) {
                return;
            }
            final CountDownLatch latch = new CountDownLatch(1);

            if (PermissionChecker.hasLocationPermission(getApplicationContext())) {
                if (geofencingClient != null) {
                    // The add runs asynchronously; its outcome is only logged by the listeners and
                    // does not change the worker's result.
                    Task<Void> task = geofencingClient.addGeofences(geofencingRequest, createGeofencePendingIntent());
                    if (task != null) {
                        task.addOnSuccessListener(GeofenceAddSuccessListener.INSTANCE);
                        task.addOnFailureListener(GeofenceAddFailureListener.INSTANCE);
                    }
                }
                latch.countDown();
            }
            try {
                latch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger.warn(TAG, "Unable to add within 3 seconds.");
            }
        } else {
            Exception exception = new GeofencePermissionException("Trying to add geofences without the permission");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /*
     * PendingIntent broadcast to CompanionReceiver for the geofences
     */
    private PendingIntent createGeofencePendingIntent() {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras, so the intents passed to removeGeofences and addGeofences resolve
        // to the same registration.
        return PendingIntent.getBroadcast(getApplicationContext(), 0
                , CompanionReceiver.createGeofenceIntent(getApplicationContext(), getCompanionId())
                , PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // Work can be stopped before addGeofences has created the client, so the field may still
        // be null here.
        if (geoFenceApiClient == null) return;

        if (geoFenceApiClient.isConnected()) {
            geoFenceApiClient.disconnect();
        }
    }

    @Override
    protected ListenableWorker.Result runWork() {
        addGeofences();
        if (geoFenceApiClient != null && geoFenceApiClient.isConnected()) {
            geoFenceApiClient.disconnect();
        }
        // Success is returned whether or not the client connected or the geofences were added.
        return ListenableWorker.Result.success();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        new Companion();
    }
}
