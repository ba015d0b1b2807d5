/*
 * Provides intent factories for adding or editing a passenger. Each one builds its extras through
 * a PassengerActivity helper and then retargets the intent at this subclass with setClass.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.util.tracking.TrackingContext;

/**
 * An {@link android.app.Activity activity} to add or edit a passenger.
 */
public final class PassengerAddEditActivity extends PassengerActivity {

    public static Intent editPassengerIntent(Context context, String passengerId, TrackingContext trackingContext) {
        return PassengerActivity.editPassengerIntent(passengerId, trackingContext)
            .setClass(context, PassengerAddEditActivity.class);
    }

    public static Intent addPassengerIntent(Context context, TrackingContext trackingContext) {
        return PassengerActivity.addPassengerIntent(trackingContext)
            .setClass(context, PassengerAddEditActivity.class);
    }

    public static Intent editPassengerWithNamesIntent(Context context, String firstName, String lastName,
                                                      TrackingContext trackingContext) {
        // This builds an add intent prefilled with the first and last name, not an edit intent for
        // an existing passenger id.
        return PassengerActivity.addPassengerIntent(firstName, lastName, trackingContext)
            .setClass(context, PassengerAddEditActivity.class);
    }

}
