/*
 * Builds the intents that open this activity in one of its three modes. Each helper takes an
 * intent prepared by BaseCardActivity, passing false as the last argument, and points it at this
 * class with setClass.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.util.tracking.TrackingContext;

/**
 * Activity which adds a new card to a passenger or a profile, or edits an existing one.
 */
public final class CardAddEditActivity extends BaseCardActivity {

    public static Intent createAddIntent(Context context, String passengerId, TrackingContext sourceTracking) {
        return createAddPassengerCardIntent(passengerId, sourceTracking, false).setClass(context, CardAddEditActivity.class);
    }

    /**
     * Adds a card to the profile, not to a passenger.
     */
    public static Intent createCardIntent(Context context, String profileId, TrackingContext sourceTracking) {
        return createAddProfileCardIntent(profileId, sourceTracking, false).setClass(context, CardAddEditActivity.class);
    }

    public static Intent createEditIntent(Context context, String passengerId, String cardId, TrackingContext sourceTracking) {
        return createEditCardIntent(passengerId, cardId, sourceTracking, false).setClass(context, CardAddEditActivity.class);
    }

}
