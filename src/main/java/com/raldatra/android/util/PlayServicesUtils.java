/*
 * Wraps GoogleApiAvailability to check whether Play Services can be used on the device, and to
 * show its error text in a long toast.
 */
package com.raldatra.android.util;

import android.content.Context;
import android.widget.Toast;

public final class PlayServicesUtils {

    /**
     * @return true if Play Services are installed AND up-to-date
     */
    public static boolean isAvailable(Context context) {
        return isGooglePlayServicesAvailable(context);
    }

    public static int getErrorCode(Context context) {
        final com.google.android.gms.common.GoogleApiAvailability playServices = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        return playServices.isGooglePlayServicesAvailable(context);
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Zero is ConnectionResult.SUCCESS. Any other status code, such as a missing or outdated
        // install, gives false.
        return getErrorCode(context) == 0;
    }

    public static void showErrorToast(Context context, com.google.android.gms.common.ConnectionResult connectionResult) {
        final com.google.android.gms.common.GoogleApiAvailability playServices = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        // The message comes from the passed ConnectionResult's own error code, not from
        // getErrorCode.
        Toast.makeText(context, playServices.getErrorString(connectionResult.getErrorCode()), Toast.LENGTH_LONG).show();
    }

}
