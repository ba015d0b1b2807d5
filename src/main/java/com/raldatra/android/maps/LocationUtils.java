/*
 * Turns a platform Location into the app's own LatLng, copying only its latitude and longitude.
 */
package com.raldatra.android.maps;

import android.location.Location;

/**
 * Conversions from platform locations.
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
