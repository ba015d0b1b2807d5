package com.raldatra.android;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.model.TripFolder;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.tracking.TrackingContext;

import java.util.List;

/**
 * Passenger selection activity used during an exchange.
 */
public final class ExchangePassengerDetailsActivity extends PassengersSelectionActivity {

    /**
     * Creates an {@link Intent} for the passengers of an exchanged pnr.
     *
     * @param context the parent activity or caller's context.
     * @param exchangedPnrId the id of the exchanged pnr.
     * @param firstName the first name of the passenger.
     * @param lastName the last name of the passenger.
     * @param travellers the exchange passengers parameters.
     * @param selectedPassengers the selected passengers.
     * @param loggingContext logging context depicting the origin of the passenger.
     * @return the constructed {@link Intent}.
     */
    public static Intent createIntent(Context context, String exchangedPnrId, String firstName, String lastName, TripFolder.Travellers travellers, List<String> selectedPassengers, TrackingContext loggingContext) {
        // The exchange extras are added after the base intent, so the exchanged pnr, travellers
        // and current selection reach the selection screen.
        return createPassengerIntent(firstName, lastName, loggingContext).setClass(context, ExchangePassengerDetailsActivity.class)
                .putExtra("com.raldatra.android.extra.EXCHANGE_PASSENGERS_PARAMETERS", travellers)
                .putExtra("com.raldatra.android.extra.EXCHANGED_PNR_ID", exchangedPnrId)
                .putStringArrayListExtra("com.raldatra.android.extra.SELECTED_PASSENGERS", ListUtils.asArrayList(selectedPassengers));
    }

}
