/*
 * Payment screen for an exchange: it reuses BasePaymentActivity's payment intent, tagged with the
 * "FROM_EXCHANGE" origin, and adds the exchanged pnr id and the outward and inward folders.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.model.Extras;
import com.raldatra.android.util.tracking.TrackingContext;

/**
 * Extension of the {@link BasePaymentActivity} that initiates an exchange instead of a new booking.
 */
public final class ExchangePaymentActivity extends BasePaymentActivity {

    public static Intent createIntent(Context context, Extras extras,
                                      String exchangedPnrId,
                                      ExchangeSummaryFragment.ExchangeFolder outwardFolder,
                                      ExchangeSummaryFragment.ExchangeFolder inwardFolder,
                                      TrackingContext loggingContext) {
        // setClass replaces the class set by the parent factory; the exchange extras are then
        // added on top of the shared payment extras, each under its own key.
        return BasePaymentActivity.createPaymentIntent(extras, "FROM_EXCHANGE", loggingContext).setClass(context, ExchangePaymentActivity.class)
                .putExtra("com.raldatra.android.extra.EXCHANGE_TO_INWARD_FOLDER", inwardFolder)
                .putExtra("com.raldatra.android.extra.EXCHANGE_TO_OUTWARD_FOLDER", outwardFolder)
                .putExtra("com.raldatra.android.extra.EXCHANGED_PNR_ID", exchangedPnrId);
    }

}
