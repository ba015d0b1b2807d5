/*
 * Wraps the fused provider's last-location lookup in an rx Single. Each subscription checks Play
 * services and the location permission before asking, and the answer comes back through the
 * provider's success or failure listener.
 */
package com.raldatra.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationServices;

import rx.Single;

/**
 * The user's last known location from Google Play services' fused location provider. Fails when
 * the services or the location permission are missing, or when no location is known.
 */
public class GoogleLocationProvider implements LocationProvider {

    private final Context context;

    public GoogleLocationProvider(Context context) {
        // Only the application context is kept, so an Activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    @SuppressLint("MissingPermission")
    @Override
    public Single<Location> getLastLocation() {
        // Single.create runs this block on each subscription rather than when getLastLocation is
        // called, so every subscriber repeats the checks and the lookup.
        return Single.create(subscriber -> {
            if (!PlayServicesUtils.isAvailable(context)
                    || !PermissionUtils.isLocationGranted(context)) {
                subscriber.onError(new IllegalStateException("Location unavailable"));
                // Returning here means the lookup is never started after an error has been sent.
                return;
            }
            LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                    .addOnSuccessListener(location -> {
                        // A null last location becomes an error, so subscribers never receive
                        // null.
                        if (location != null) {
                            subscriber.onSuccess(location);
                        } else {
                            subscriber.onError(new IllegalStateException("No known location"));
                        }
                    })
                    .addOnFailureListener(subscriber::onError);
        });
    }
}
