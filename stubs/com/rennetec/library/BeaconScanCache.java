// Stand-in for the proximity SDK's own BeaconScanCache (missing from the tree): beacons seen inside each
// tracked fence, sent with the fence's tracking events.
package com.rennetec.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BeaconScanCache {
    private static BeaconScanCache instance;

    private final HashMap<String, ArrayList<Beacon>> beacons = new HashMap<>();

    public static synchronized BeaconScanCache getInstance() {
        if (instance == null) {
            instance = new BeaconScanCache();
        }
        return instance;
    }

    public static synchronized void setInstance(BeaconScanCache cache) {
        instance = cache;
    }

    public synchronized void addBeacon(String fenceIdentifier, Beacon beacon) {
        ArrayList<Beacon> list = beacons.get(fenceIdentifier);
        if (list == null) {
            list = new ArrayList<>();
            beacons.put(fenceIdentifier, list);
        }
        list.add(beacon);
    }

    /** Returns and forgets what was collected for a fence. */
    public synchronized List<Beacon> drain(String fenceIdentifier) {
        ArrayList<Beacon> list = beacons.remove(fenceIdentifier);
        return list == null ? new ArrayList<Beacon>() : list;
    }
}
