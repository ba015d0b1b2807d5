// Stand-in for the proximity SDK's own GeofenceErrors (missing from the tree): a readable text for a
// geofencing error code.
package com.rennetec.library;

import com.google.android.gms.location.GeofenceStatusCodes;

public final class GeofenceErrors {
    private GeofenceErrors() {
    }

    public static String getErrorString(int errorCode) {
        return "Geofence error " + errorCode + ": " + GeofenceStatusCodes.getStatusCodeString(errorCode);
    }
}
