/*
 * Logs at debug level, under the worker's tag, when a geofence add task fails; the exception
 * itself is not logged. The worker attaches this single shared INSTANCE to each add task.
 */
package com.raldatra.android.feature.companion.geofence;

import com.raldatra.android.util.Logger;

import com.google.android.gms.tasks.OnFailureListener;

final class GeofenceAddFailureListener implements OnFailureListener {
    public static final GeofenceAddFailureListener INSTANCE = new GeofenceAddFailureListener();

    @Override
    public final void onFailure(Exception it) {
        Logger.debug(GeoFenceCompanionWorker.getTag(), "Adding geofences failed");
    }

}
