package com.raldatra.android;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.model.Order;
import com.raldatra.android.util.tracking.TrackingContext;

public final class ExchangeSearchResultActivity extends SearchActivity {
    public static Intent createIntent(Context context, Order order, TrackingContext loggingContext) {
        // The order's data is attached through putSearchParams from the search activity.
        return putSearchParams(new Intent(context, ExchangeSearchResultActivity.class), order, loggingContext);
    }
}
