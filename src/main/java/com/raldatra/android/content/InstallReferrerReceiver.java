/*
 * Forwards the install referrer broadcast unchanged, first to ReferrerReceiver and then to the
 * Google Analytics CampaignTrackingReceiver. It calls onReceive directly on a fresh instance of
 * each.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.app.AccountChangeListener;
import com.raldatra.android.util.Logger;

public final class InstallReferrerReceiver extends AppReceiver {
    private static final String logTag = Logger.truncateTag(InstallReferrerReceiver.class.getSimpleName());

    public InstallReferrerReceiver() {
        super(logTag);
    }

    @Override
    public void handleReceive(AccountChangeListener listener, Context context, Intent intent) {
        new ReferrerReceiver().onReceive(context, intent);
        new com.google.android.gms.analytics.CampaignTrackingReceiver().onReceive(context, intent);
    }
}
