// Stand-in for the proximity SDK's own WifiNetworkList (missing from the tree): the Wi-Fi networks with
// campaigns (from the SDK's server), the connected network, and whether Wi-Fi tracking is on (0 off, 2 on).
package com.rennetec.library;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiNetworkList {
    private static WifiNetworkList instance;

    private final ArrayList<WifiNetwork> networks = new ArrayList<>();
    private String connectedSsid;
    private String connectedBssid;
    private int trackingState;

    public static synchronized WifiNetworkList getInstance(Context context) {
        if (instance == null) {
            instance = new WifiNetworkList();
        }
        return instance;
    }

    /** Replaces the list from the server's networks; known networks keep their visit state. */
    public synchronized void load(JSONArray json, int tracking) {
        ArrayList<WifiNetwork> loaded = new ArrayList<>();
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            WifiNetwork network = getNetworkBySsid(item.optString("ssid"));
            if (network == null) {
                network = new WifiNetwork(item.optInt("id"), item.optString("ssid"));
            }
            network.applyServerData(item);
            loaded.add(network);
        }
        networks.clear();
        networks.addAll(loaded);
        trackingState = tracking;
    }

    public synchronized ArrayList<WifiNetwork> getNetworks() {
        return new ArrayList<>(networks);
    }

    public synchronized WifiNetwork getNetworkBySsid(String ssid) {
        for (WifiNetwork network : networks) {
            if (network.getSsid().equals(ssid)) {
                return network;
            }
        }
        return null;
    }

    public synchronized WifiNetwork getNetworkById(int id) {
        for (WifiNetwork network : networks) {
            if (network.getId() == id) {
                return network;
            }
        }
        return null;
    }

    public synchronized void updateNetwork(WifiNetwork network) {
        for (int i = 0; i < networks.size(); i++) {
            if (networks.get(i).getSsid().equals(network.getSsid())) {
                networks.set(i, network);
                return;
            }
        }
        networks.add(network);
    }

    public synchronized JSONArray getEnteredIds() {
        JSONArray ids = new JSONArray();
        for (WifiNetwork network : networks) {
            if (network.getState() == 1 || network.getState() == 2) {
                ids.put(network.getId());
            }
        }
        return ids;
    }

    public synchronized String getConnectedSsid() {
        return connectedSsid;
    }

    public synchronized void setConnectedSsid(String connectedSsid) {
        this.connectedSsid = connectedSsid;
    }

    public synchronized String getConnectedBssid() {
        return connectedBssid;
    }

    public synchronized void setConnectedBssid(String connectedBssid) {
        this.connectedBssid = connectedBssid;
    }

    public synchronized int getTrackingState() {
        return trackingState;
    }

    public synchronized void clear() {
        networks.clear();
        connectedSsid = null;
        connectedBssid = null;
    }
}
