// Stand-in for the proximity SDK's own BleScanControl (missing from the tree): runs the BLE scan start and
// stop tasks of ProximityService on the main looper, and filters scans to the campaigns' beacon uuids.
package com.rennetec.library;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BleScanControl {
    private static BleScanControl current;
    private static boolean scanCacheEnabled;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable startTask;
    private final Runnable stopTask;
    private boolean active;

    public BleScanControl(Context context, Runnable startTask, Runnable stopTask) {
        this.context = context;
        this.startTask = startTask;
        this.stopTask = stopTask;
        current = this;
    }

    /** The control of the running service, or an inactive one when none was made. */
    public static BleScanControl getInstance() {
        return current != null ? current : new BleScanControl(null, null, null);
    }

    public static void setScanCacheEnabled(boolean enabled) {
        scanCacheEnabled = enabled;
    }

    public static boolean isScanCacheEnabled() {
        return scanCacheEnabled;
    }

    public boolean isActive() {
        return active;
    }

    public void enable() {
        active = true;
    }

    public void disable() {
        active = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void scheduleStart(long delay) {
        if (active && startTask != null) {
            handler.removeCallbacks(startTask);
            handler.postDelayed(startTask, delay);
        }
    }

    public void scheduleStop(long delay) {
        if (stopTask != null) {
            handler.removeCallbacks(stopTask);
            handler.postDelayed(stopTask, delay);
        }
    }

    /** One filter per campaign uuid on Apple's iBeacon manufacturer data (0x02 0x15 then the uuid). */
    public ArrayList<ScanFilter> getScanFilters() {
        ArrayList<ScanFilter> filters = new ArrayList<>();
        for (String uuid : BeaconList.getInstance(context).getUuids()) {
            byte[] data = new byte[18];
            byte[] mask = new byte[18];
            data[0] = 0x02;
            data[1] = 0x15;
            for (int i = 0; i < 16; i++) {
                data[2 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
            }
            java.util.Arrays.fill(mask, (byte) 0xff);
            filters.add(new ScanFilter.Builder().setManufacturerData(0x004c, data, mask).build());
        }
        return filters;
    }

    public boolean isInUuidList(Beacon beacon) {
        return BeaconList.getInstance(context).getUuids().contains(beacon.getUuid().toLowerCase(java.util.Locale.US));
    }
}
