/*
 * Logs at debug level, under the worker's tag, when a geofence add task succeeds. It holds no
 * state, so the worker attaches its one shared INSTANCE to each add task.
 */
package com.raldatra.android.feature.companion.geofence;

import com.raldatra.android.util.Logger;

import com.google.android.gms.tasks.OnSuccessListener;

final class GeofenceAddSuccessListener<TResult> implements OnSuccessListener<Void> {
    public static final GeofenceAddSuccessListener INSTANCE = new GeofenceAddSuccessListener();

    @SuppressWarnings("unchecked")
    @Override
    public final void onSuccess(Void aVoid) {
        Logger.debug(GeoFenceCompanionWorker.getTag(), "Adding geofences succeeded");
    }
}
