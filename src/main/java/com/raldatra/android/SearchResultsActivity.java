package com.raldatra.android;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.model.Order;
import com.raldatra.android.util.tracking.TrackingContext;

/**
 * The search results screen of a new search (the form's search, a results link): SearchActivity
 * with nothing added.
 */
public final class SearchResultsActivity extends SearchActivity {

    public static Intent createIntent(Context context, Order searchParams, TrackingContext sourceTracking) {
        return putSearchParams(new Intent(context, SearchResultsActivity.class), searchParams, sourceTracking);
    }
}
