/*
 * Builds search intents for this subclass from PassengerSearchActivity's helper, optionally
 * carrying start and end points and a list scroll position.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;

import com.raldatra.android.widget.ListView;

/**
 * An {@link android.app.Activity activity} to search for passengers.
 */
public final class PassengersSearchActivity extends PassengerSearchActivity {

    public static Intent passengersSearchIntent(Context context) {
        // The plain variant passes null for both points and the scroll position.
        return passengersSearchIntentWithBounds(context, null, null, null);
    }

    public static Intent passengersSearchIntentWithBounds(Context context, Point from, Point to,
                                                          ListView.ScrollPosition scrollPosition) {
        return PassengerSearchActivity.createIntent(from, to, scrollPosition)
            .setClass(context, PassengersSearchActivity.class);
    }

}
