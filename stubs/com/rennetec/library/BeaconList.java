// Stand-in for the proximity SDK's own BeaconList (missing from the tree): the beacons seen so far and the
// beacon uuids the app's campaigns use (from the application data).
package com.rennetec.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

public class BeaconList {
    private static BeaconList instance;

    private final ArrayList<Beacon> beacons = new ArrayList<>();
    private final Set<String> uuids = new HashSet<>();

    public static synchronized BeaconList getInstance(Context context) {
        if (instance == null) {
            instance = new BeaconList();
        }
        return instance;
    }

    public synchronized ArrayList<Beacon> getBeacons() {
        return new ArrayList<>(beacons);
    }

    public synchronized Beacon findBeacon(String uuid, int major, int minor) {
        for (Beacon beacon : beacons) {
            if (beacon.getUuid().equalsIgnoreCase(uuid) && beacon.getMajor() == major && beacon.getMinor() == minor) {
                return beacon;
            }
        }
        return null;
    }

    public synchronized Beacon getBeaconById(int id) {
        for (Beacon beacon : beacons) {
            if (beacon.getId() == id) {
                return beacon;
            }
        }
        return null;
    }

    public synchronized void addBeacon(Beacon beacon) {
        beacons.add(beacon);
    }

    /** Replaces the stored copy of a beacon (same uuid, major and minor). */
    public synchronized void updateBeacon(Beacon beacon) {
        for (int i = 0; i < beacons.size(); i++) {
            Beacon b = beacons.get(i);
            if (b == beacon || (b.getUuid().equalsIgnoreCase(beacon.getUuid()) && b.getMajor() == beacon.getMajor()
                    && b.getMinor() == beacon.getMinor())) {
                beacons.set(i, beacon);
                return;
            }
        }
        beacons.add(beacon);
    }

    /** Ids of the beacons whose visit is open (inside or dwelling). */
    public synchronized JSONArray getEnteredIds() {
        JSONArray ids = new JSONArray();
        for (Beacon beacon : beacons) {
            if (beacon.getState() == 1 || beacon.getState() == 2) {
                ids.put(beacon.getId());
            }
        }
        return ids;
    }

    public synchronized void setUuids(Set<String> values) {
        uuids.clear();
        for (String uuid : values) {
            uuids.add(uuid.replace("-", "").toLowerCase(Locale.US));
        }
    }

    public synchronized Set<String> getUuids() {
        return new HashSet<>(uuids);
    }

    public synchronized void clear() {
        beacons.clear();
    }
}
