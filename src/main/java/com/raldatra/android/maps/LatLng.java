/*
 * Holds a latitude and longitude in degrees, set once in the constructor and never changed
 * afterwards.
 */
package com.raldatra.android.maps;

/**
 * A point on the earth: latitude and longitude in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
