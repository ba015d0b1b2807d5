/*
 * Reuses the picker from CardPickerActivity2 and only retargets its intent: the extras built there
 * are kept, and the component becomes this class.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.util.tracking.TrackingContext;

import java.util.List;

/**
 * Activity which lets the user pick the type of a new card.
 */
public final class CardPickerActivity extends CardPickerActivity2 {

    public static Intent createIntent(Context context, List<String> cardReferences, TrackingContext sourceTracking) {
        return CardPickerActivity2.createIntent(cardReferences, sourceTracking).setClass(context, CardPickerActivity.class);
    }

}
