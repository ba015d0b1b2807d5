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
        final com.google.android.gms.common.h playServices = com.google.android.gms.common.h.p();
        return playServices.i(context);
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Zero is taken as the success code; any other value means unavailable or out of date.
        return getErrorCode(context) == 0;
    }

    public static void showErrorToast(Context context, com.google.android.gms.common.b connectionResult) {
        final com.google.android.gms.common.h playServices = com.google.android.gms.common.h.p();
        Toast.makeText(context, playServices.g(connectionResult.h0()), Toast.LENGTH_LONG).show();
    }

}
