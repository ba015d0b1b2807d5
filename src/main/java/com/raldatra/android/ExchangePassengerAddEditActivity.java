package com.raldatra.android;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.util.tracking.TrackingContext;

/**
 * Activity which displays all the details for a new or existing passenger during an exchange.
 */
public final class ExchangePassengerAddEditActivity extends PassengerActivity {

    public static Intent createIntentWithId(Context context, String passengerId, TrackingContext loggingContext) {
        // The edit intent carries the passenger id, and setClass retargets it to this activity.
        return PassengerActivity.editPassengerIntent(passengerId, loggingContext).setClass(context, ExchangePassengerAddEditActivity.class);
    }

    /**
     * Creates an {@link Intent} to add a new passenger.
     *
     * @param context the parent activity or caller's context.
     * @param loggingContext logging context depicting the origin of the passenger.
     * @return the constructed {@link Intent}.
     */
    public static Intent createIntent(Context context, TrackingContext loggingContext) {
        // The base intent is built without a passenger id, which opens the form for a new
        // passenger.
        return addPassengerIntent(loggingContext).setClass(context, ExchangePassengerAddEditActivity.class);
    }

    /**
     * Creates an {@link Intent} to add a new passenger with a given name.
     *
     * @param context the parent activity or caller's context.
     * @param loggingContext logging context depicting the origin of the passenger.
     * @param firstName the first name of the new passenger.
     * @param lastName the last name of the new passenger.
     * @return the constructed {@link Intent}.
     */
    public static Intent createIntentWithIds(Context context, String firstName, String lastName, TrackingContext loggingContext) {
        // The names only prefill a new passenger; despite the method name, no ids are passed.
        return addPassengerIntent(firstName, lastName, loggingContext).setClass(context, ExchangePassengerAddEditActivity.class);
    }
}
