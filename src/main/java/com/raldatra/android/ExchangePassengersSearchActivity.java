/*
 * Builds intents that open the passenger search during an exchange, adding the exchanged pnr id,
 * the travellers parameters and the selected passengers to the intent built by
 * PassengerSearchActivity.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;

import com.raldatra.android.model.TripFolder;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.widget.ListView;

import java.util.List;

/**
 * Passenger search activity used during an exchange.
 */
public final class ExchangePassengersSearchActivity extends PassengerSearchActivity {

    /**
     * Passes null for all three animation arguments: start point, toolbar centre and scroll
     * position.
     */
    public static Intent createIntent(Context context, String exchangedPnrId, TripFolder.Travellers travellers, List<String> selectedPassengers) {
        return createIntentWithAnimation(context, exchangedPnrId, travellers, selectedPassengers, null, null, null);
    }

    /**
     * putStringArrayListExtra takes an ArrayList, so the list goes through ListUtils.asArrayList;
     * setClass is applied last to retarget the parent's intent to this class.
     */
    public static Intent createIntentWithAnimation(Context context, String exchangedPnrId, TripFolder.Travellers travellers, List<String> selectedPassengers, Point relativeStartPoint, Point originalToolbarCenter, ListView.ScrollPosition sourcePosition) {
        return createIntent(relativeStartPoint, originalToolbarCenter, sourcePosition)
                .putExtra("com.raldatra.android.extra.EXCHANGE_PASSENGERS_PARAMETERS", travellers)
                .putExtra("com.raldatra.android.extra.EXCHANGED_PNR_ID", exchangedPnrId)
                .putStringArrayListExtra("com.raldatra.android.extra.SELECTED_PASSENGERS", ListUtils.asArrayList(selectedPassengers))
                .setClass(context, ExchangePassengersSearchActivity.class);
    }
}
