/*
 * Answers the connectivity check by passing the stored context to NetworkUtils.isConnected.
 */
package com.raldatra.android.feature.multi_currency;

import android.content.Context;

import com.raldatra.android.util.NetworkUtils;

public class NetworkStatusChecker implements NetworkStatus {

    private final Context context;

    public NetworkStatusChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean isOnline() {
        return NetworkUtils.isConnected(context);
    }
}
