// Stand-in for Google Analytics v4 (com.google.android.gms:play-services-analytics), which the registry does not serve.
// Only the members the app calls are here. Hits are not sent anywhere: a tracker writes each hit to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private volatile boolean appOptOut;
    /** Campaign fields of the install referrer, added to every hit once received. */
    final java.util.Map<String, String> campaign = new java.util.concurrent.ConcurrentHashMap<>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /** A tracker configured from an XML resource holding {@code ga_trackingId}. */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, TrackerConfig.trackingId(context, configResId));
    }

    /** While opted out, no hit is sent. */
    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }
}
