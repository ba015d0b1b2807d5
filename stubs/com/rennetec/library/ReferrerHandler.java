// Stand-in for the proximity SDK's own ReferrerHandler (missing from the tree): install referrer, install and
// app-start tracking, and the server look-up ("discovery") of beacons and Wi-Fi networks seen in scans.
package com.rennetec.library;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferrerHandler {
    private final Context context;
    private final RestClient restClient;

    public ReferrerHandler(Context context) {
        this.context = context;
        this.restClient = new RestClient(context);
    }

    /** Keeps the referrer's utm-style parameters as install parameters, then reports the install. */
    public void handleReferrer(String referrer) {
        HashMap<String, String> params = new HashMap<>();
        if (referrer != null) {
            for (String pair : referrer.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
                }
            }
        }
        if (!params.isEmpty()) {
            InstallParams.save(context, params);
            InstallTracker.getInstance().addParams(params);
        }
        trackInstall(referrer == null ? "" : referrer);
    }

    public void trackInstall(String referrer) {
        try {
            restClient.post("installs", new JSONObject().put("app_id", DebugFlags.appId).put("package", context.getPackageName())
                    .put("referrer", referrer).put("version", ProximitySettings.getInstance().getAppVersion(context)));
        } catch (JSONException e) {
            Logger.error(context, "ProximitySDK", "trackInstall: " + e.getMessage());
        }
    }

    public void trackAppStart(LocationManager locationManager, WifiManager wifiManager, ConnectivityManager connectivity,
            boolean bluetoothEnabled, boolean nfcEnabled) {
        try {
            JSONObject event = new JSONObject().put("kind", "app_start").put("time", System.currentTimeMillis())
                    .put("bluetooth", bluetoothEnabled).put("nfc", nfcEnabled)
                    .put("wifi", wifiManager != null && wifiManager.isWifiEnabled())
                    .put("location", locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            restClient.sendEvents(new org.json.JSONArray().put(event));
        } catch (JSONException e) {
            Logger.error(context, "ProximitySDK", "trackAppStart: " + e.getMessage());
        }
    }

    /** True once any request reached the SDK's server. */
    public boolean hasContactedServer() {
        try {
            return "1".equals(new KeyValueStore(context).read("sw_contacted"));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void discoverBeacon(Beacon beacon) {
        JSONObject json = restClient.getObject("beacons/" + beacon.getUuid() + "/" + beacon.getMajor() + "/" + beacon.getMinor());
        if (json != null) {
            beacon.applyServerData(json);
        }
    }

    public void discoverWifiNetwork(WifiNetwork network) {
        JSONObject json = restClient.getObject("wifi/" + Uri.encode(network.getSsid()));
        if (json != null) {
            network.applyServerData(json);
        }
    }
}
