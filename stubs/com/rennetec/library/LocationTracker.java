// Stand-in for the proximity SDK's own LocationTracker (missing from the tree): receives fused location
// updates and keeps the last one.
package com.rennetec.library;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationListener;

public class LocationTracker implements LocationListener {
    private final Context context;
    private final DebugFlags settings;
    private Location lastLocation;

    public LocationTracker(Context context, DebugFlags settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public synchronized void onLocationChanged(@NonNull Location location) {
        lastLocation = location;
    }

    /** The last update, or the platform's last known location before the first one. */
    public synchronized Location getLastLocation() {
        return lastLocation != null ? lastLocation : new LastLocationProvider(context).getLastLocation();
    }
}
