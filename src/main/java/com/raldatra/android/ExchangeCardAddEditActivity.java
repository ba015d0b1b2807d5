package com.raldatra.android;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.util.tracking.TrackingContext;

/**
 * Activity which displays all the details for a new or existing card during an exchange.
 */
public final class ExchangeCardAddEditActivity extends BaseCardActivity {

    /**
     * Creates an {@link Intent} to add a new card.
     *
     * @param context the parent activity or caller's context.
     * @param userId the id of the user.
     * @param loggingContext logging context depicting the origin of the card.
     * @return the constructed {@link Intent}.
     */
    public static Intent createIntent(Context context, String userId, TrackingContext loggingContext) {
        // The final true flag is passed through to the base card intent builder, and setClass then
        // redirects the intent to this activity.
        return createAddPassengerCardIntent(userId, loggingContext, true).setClass(context, ExchangeCardAddEditActivity.class);
    }

    /**
     * Creates an {@link Intent} to view or edit the details of an existing card.
     *
     * @param context the parent activity or caller's context.
     * @param userId the id of the user.
     * @param cardId the id of the existing card.
     * @param loggingContext logging context depicting the origin of the card.
     * @return the constructed {@link Intent}.
     */
    public static Intent createIntentWithId(Context context, String userId, String cardId, TrackingContext loggingContext) {
        // The intent is built like the add intent but also carries the existing card id.
        return createEditCardIntent(userId, cardId, loggingContext, true).setClass(context, ExchangeCardAddEditActivity.class);
    }

}
