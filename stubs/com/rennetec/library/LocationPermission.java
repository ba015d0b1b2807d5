// Stand-in for the proximity SDK's own LocationPermission (missing from the tree): tells the running
// ProximityService the user's answer to the location permission request.
package com.rennetec.library;

import android.content.Context;
import android.content.Intent;

public final class LocationPermission {
    private LocationPermission() {
    }

    public static void setGranted(Context context, boolean granted) {
        context.sendBroadcast(new Intent("com.smartwhere.proximity.permissionRequestResult")
                .setPackage(context.getPackageName())
                .putExtra("com.smartwhere.proximity.permissionRequestResult", String.valueOf(granted)));
    }
}
