// Stand-in for the proximity SDK's own WifiScanCache (missing from the tree): Wi-Fi scan lines seen inside
// each tracked fence, sent with the fence's tracking events.
package com.rennetec.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiScanCache {
    private static WifiScanCache instance;

    private final HashMap<String, ArrayList<WifiScanResult>> results = new HashMap<>();

    public static synchronized WifiScanCache getInstance() {
        if (instance == null) {
            instance = new WifiScanCache();
        }
        return instance;
    }

    public static synchronized void setInstance(WifiScanCache cache) {
        instance = cache;
    }

    public synchronized void addResult(String fenceIdentifier, WifiScanResult result) {
        ArrayList<WifiScanResult> list = results.get(fenceIdentifier);
        if (list == null) {
            list = new ArrayList<>();
            results.put(fenceIdentifier, list);
        }
        list.add(result);
    }

    public synchronized List<WifiScanResult> drain(String fenceIdentifier) {
        ArrayList<WifiScanResult> list = results.remove(fenceIdentifier);
        return list == null ? new ArrayList<WifiScanResult>() : list;
    }
}
