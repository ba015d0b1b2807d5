// Stand-in for the proximity SDK's own FenceList (missing from the tree): the geofences with campaigns (from
// the SDK's server) and whether location tracking is on for them (0 off, 2 on).
package com.rennetec.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FenceList {
    private static FenceList instance;

    private final ArrayList<Fence> fences = new ArrayList<>();
    private int trackingState;

    public static synchronized FenceList getInstance(Context context) {
        if (instance == null) {
            instance = new FenceList();
        }
        return instance;
    }

    /** Replaces the list from the server's fences; known fences keep their visit state. */
    public synchronized void load(JSONArray json, int tracking) {
        ArrayList<Fence> loaded = new ArrayList<>();
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            Fence fence = getFence(String.valueOf(item.optInt("id")));
            if (fence == null) {
                fence = new Fence();
            }
            fence.applyServerData(item);
            loaded.add(fence);
        }
        fences.clear();
        fences.addAll(loaded);
        trackingState = tracking;
    }

    public synchronized Fence getFence(String identifier) {
        for (Fence fence : fences) {
            if (fence.getIdentifier().equals(identifier)) {
                return fence;
            }
        }
        return null;
    }

    public synchronized List<FenceEntry> getFences() {
        ArrayList<FenceEntry> entries = new ArrayList<>();
        for (Fence fence : fences) {
            entries.add(new FenceEntry(fence));
        }
        return entries;
    }

    public synchronized ArrayList<Fence> getFenceObjects() {
        return new ArrayList<>(fences);
    }

    public synchronized int getCount() {
        return fences.size();
    }

    /** Inside (or dwelling in) at least one fence. */
    public synchronized boolean isInsideFence() {
        for (Fence fence : fences) {
            if (fence.getState() == 1 || fence.getState() == 2) {
                return true;
            }
        }
        return false;
    }

    /** Identifiers of the fences the device is inside, whose scan caches collect beacons and Wi-Fi. */
    public synchronized List<String> getFenceIdentifiers() {
        ArrayList<String> ids = new ArrayList<>();
        for (Fence fence : fences) {
            if (fence.getState() == 1 || fence.getState() == 2) {
                ids.add(fence.getIdentifier());
            }
        }
        return ids;
    }

    public synchronized int getTrackingState() {
        return trackingState;
    }

    public synchronized void clear() {
        fences.clear();
    }
}
