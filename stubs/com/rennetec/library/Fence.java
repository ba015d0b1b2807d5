// Stand-in for the proximity SDK's own Fence (missing from the tree): a geofence from the SDK's server.
package com.rennetec.library;

import org.json.JSONObject;

public class Fence extends ProximityObject {
    private double latitude;
    private double longitude;
    private int radius;

    @Override
    public String getIntentAction() {
        return "fence";
    }

    @Override
    public void applyServerData(JSONObject json) {
        super.applyServerData(json);
        latitude = json.optDouble("lat", latitude);
        longitude = json.optDouble("lng", longitude);
        radius = json.optInt("radius", radius);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    /** The request id the geofence is registered under. */
    public String getIdentifier() {
        return String.valueOf(id);
    }
}
