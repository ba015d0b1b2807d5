// Stand-in for the proximity SDK's own PermissionChecker (missing from the tree): on creation, records
// whether location permission is granted, in the SDK's store ("sw_loc"), for the next app-start report.
package com.rennetec.library;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
    public PermissionChecker(Context context) {
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        new KeyValueStore(context).write("sw_loc", String.valueOf(granted));
    }
}
