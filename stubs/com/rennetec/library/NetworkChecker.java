// Stand-in for the proximity SDK's own NetworkChecker (missing from the tree): whether the network policy
// lets the SDK upload now (0 any connected network, 1 Wi-Fi only).
package com.rennetec.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    public static final int ANY_NETWORK = 0;
    public static final int WIFI_ONLY = 1;

    private final ConnectivityManager connectivityManager;

    public NetworkChecker(Context context, ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    public boolean isAllowed(int policy) {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return policy != WIFI_ONLY || info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
