/*
 * Turns a broadcast receiver class of this app on or off at runtime through the PackageManager,
 * overriding the state declared in its manifest.
 */
package com.raldatra.android.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ComponentEnabler {

    public static void setComponentEnabled(Context context, Class<? extends BroadcastReceiver> receiver, boolean enabled) {
        final ComponentName componentName = new ComponentName(context, receiver);
        final PackageManager pm = context.getPackageManager();

        // With no PackageManager the call does nothing. DONT_KILL_APP keeps the running process
        // alive after the change.
        if (pm != null) {
            pm.setComponentEnabledSetting(componentName, enabled ?
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
