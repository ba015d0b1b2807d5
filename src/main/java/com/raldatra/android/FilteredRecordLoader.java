/*
 * Loads the booking model for one record on a background thread through a trip query, and the
 * loader base is expected to reload it when content it observes changes. The builder-style methods
 * set the query's projections before loading starts.
 */
package com.raldatra.android;

import android.content.Context;

import com.raldatra.android.content.ContentObserverLoader;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.model.TripQuery;

/**
 * Loads the {@link OrderBookingModel} of the given record.
 */
public class FilteredRecordLoader extends ContentObserverLoader<OrderBookingModel> {

    private TripQuery model;

    public FilteredRecordLoader(Context context, String recordId) {
        super(context);
        model = new TripQuery(context, recordId);
    }

    @Override
    public OrderBookingModel loadInBackground() {
        return model.load();
    }

    /**
     * Sets the segment projection and returns this so the calls can be chained.
     */
    public FilteredRecordLoader withProjection(String[] projection) {
        model.setSegmentProjection(projection);
        return this;
    }

    /**
     * The array is passed on as the travel-document projection, not as a selection.
     */
    public FilteredRecordLoader withFilter(String[] filter) {
        model.setTravelDocumentProjection(filter);
        return this;
    }
}
