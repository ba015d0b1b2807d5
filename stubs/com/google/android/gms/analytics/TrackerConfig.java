// Stand-in for Google Analytics v4 (com.google.android.gms:play-services-analytics): reads a tracker configuration
// resource, as the SDK does, for its ga_trackingId.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

final class TrackerConfig {

    private TrackerConfig() {
    }

    static String trackingId(Context context, int configResId) {
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            boolean inTrackingId = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    inTrackingId = "ga_trackingId".equals(parser.getAttributeValue(null, "name"));
                } else if (event == XmlPullParser.TEXT && inTrackingId) {
                    return parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    inTrackingId = false;
                }
            }
        } catch (Exception e) {
            android.util.Log.w("GAv4", "Cannot read tracker configuration " + configResId, e);
        }
        return null;
    }
}
