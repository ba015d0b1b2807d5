/*
 * Provides the launch intent for passenger details: the selection activity's helper fills in the
 * passenger id, first letter and tracking context, and setClass points the intent at this
 * subclass.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.util.tracking.TrackingContext;

/**
 * An {@link android.app.Activity activity} to display passenger's details.
 */
public final class PassengerDetailsActivity extends PassengersSelectionActivity {

    public static Intent passengerDetailsIntent(Context context, String passengerId, String firstLetter,
                                                TrackingContext trackingContext) {
        return PassengersSelectionActivity.createPassengerIntent(passengerId, firstLetter, trackingContext)
            .setClass(context, PassengerDetailsActivity.class);
    }

}
