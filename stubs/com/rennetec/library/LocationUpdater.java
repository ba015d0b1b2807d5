// Stand-in for the proximity SDK's own LocationUpdater (missing from the tree): starts and stops fused
// location updates for the tracker, when location permission is granted.
package com.rennetec.library;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public final class LocationUpdater {
    private static GoogleApiClient googleApiClient;

    private LocationUpdater() {
    }

    public static void setGoogleApiClient(GoogleApiClient client) {
        googleApiClient = client;
    }

    public static void requestUpdates(Context context, LocationRequest request, LocationTracker tracker) {
        if (tracker == null || request == null || ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(request, tracker,
                    Looper.getMainLooper());
        } catch (RuntimeException e) {
            Logger.error(context, "ProximitySDK", "requestUpdates: " + e.getMessage());
        }
    }

    public static void removeUpdates(Context context, LocationTracker tracker) {
        try {
            LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(tracker);
        } catch (RuntimeException e) {
            Logger.error(context, "ProximitySDK", "removeUpdates: " + e.getMessage());
        }
    }
}
