// Stand-in for the proximity SDK's own ProximitySettings (missing from the tree): the one settings instance
// (scan, location and tracking intervals, service auto-start) over DebugFlags.
package com.rennetec.library;

import com.google.android.gms.location.Priority;

public class ProximitySettings extends DebugFlags {
    private static final ProximitySettings INSTANCE = new ProximitySettings();

    private boolean serviceAutoStart = true;

    public static ProximitySettings getInstance() {
        return INSTANCE;
    }

    public static DebugFlags getFlags() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return "4.1";
    }

    public boolean isServiceAutoStart() {
        return serviceAutoStart;
    }

    public void setServiceAutoStart(boolean serviceAutoStart) {
        this.serviceAutoStart = serviceAutoStart;
    }

    public long getBleScanDuration() {
        return 5000;
    }

    public long getBleScanInterval() {
        return 10000;
    }

    public int getLocationPriority() {
        return Priority.PRIORITY_BALANCED_POWER_ACCURACY;
    }

    public long getLocationInterval() {
        return 60000;
    }

    public long getLocationFastestInterval() {
        return 30000;
    }

    public int getBackgroundLocationPriority() {
        return Priority.PRIORITY_LOW_POWER;
    }

    public long getBackgroundLocationInterval() {
        return 15 * 60000;
    }

    public long getBackgroundLocationFastestInterval() {
        return 5 * 60000;
    }

    public boolean isAppStartTrackingEnabled() {
        return true;
    }
}
