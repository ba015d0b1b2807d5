// Stand-in for Google Analytics v4 (com.google.android.gms:play-services-analytics), which the registry does not serve.
// Only the members the app calls are here: the install referrer's utm_ fields become the campaign fields of later hits.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    private static final String[][] CAMPAIGN_FIELDS = {
            {"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"},
            {"utm_term", "&ck"}, {"utm_content", "&cc"}};

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent != null ? intent.getStringExtra("referrer") : null;
        if (referrer == null || referrer.isEmpty()) {
            return;
        }
        Uri query = Uri.parse("?" + Uri.decode(referrer));
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        for (String[] field : CAMPAIGN_FIELDS) {
            String value = query.getQueryParameter(field[0]);
            if (value != null) {
                analytics.campaign.put(field[1], value);
            }
        }
    }
}
