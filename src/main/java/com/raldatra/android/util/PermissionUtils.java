/*
 * Answers whether the app may use location, treating the coarse and fine permissions as
 * alternatives, so one of them is enough. Both public checks skip the real lookup and return true
 * when BuildVersion.isMarshmallowOrLater() is false. Otherwise they loop over LOCATION_PERMISSIONS
 * through the API 23 helpers below.
 */
package com.raldatra.android.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {

    /**
     * Order only affects speed, because each helper stops at the first entry that passes.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * @return true if there exists at least one location related permission that is
     * not revoked by the security settings.
     */
    public static boolean isLocationPermitted(Context context) {
        if (BuildVersion.isMarshmallowOrLater()) {
            return isPermissionEnabled(context, LOCATION_PERMISSIONS);
        } else {
            return true;
        }
    }

    /**
     * @return true if there exists at least one location related permission that is granted
     */
    public static boolean isLocationGranted(Context context) {
        if (BuildVersion.isMarshmallowOrLater()) {
            return isPermissionGranted(context, LOCATION_PERMISSIONS);
        } else {
            return true;
        }
    }

    @TargetApi(23)
    private static boolean isPermissionEnabled(Context context, String[] permissions) {
        // Returns true on the first permission that the package manager does not report as revoked
        // by policy, so one unrevoked entry is enough. An empty array gives false.
        for (final String permission : permissions) {
            if (!context.getPackageManager().isPermissionRevokedByPolicy(permission, context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(23)
    private static boolean isPermissionGranted(Context context, String[] permissions) {
        // Same any-of rule: one granted permission makes the result true.
        for (final String permission : permissions) {
            if (isPermissionGranted(context, permission)) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(23)
    private static boolean isPermissionGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

}
