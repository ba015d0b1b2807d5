/*
 * Card picker used while exchanging a pnr; it keeps all of CardPickerActivity2's behaviour and
 * only retargets the intent that the parent's factory builds from the card ids and tracking
 * context.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.util.tracking.TrackingContext;

import java.util.List;

/**
 * Activity which displays a card picker when exchanging a pnr.
 */
public class ExchangeCardPickerActivity extends CardPickerActivity2 {

    public static Intent createIntent(Context context, List<String> cardIds, TrackingContext loggingContext) {
        return CardPickerActivity2.createIntent(cardIds, loggingContext).setClass(context, ExchangeCardPickerActivity.class);
    }

}
