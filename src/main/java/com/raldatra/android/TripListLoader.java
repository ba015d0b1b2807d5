/*
 * Loads one OrderBookingModel per TripQuery, in the given order, as a ContentObserverLoader
 * result.
 */
package com.raldatra.android;

import android.content.Context;

import com.raldatra.android.content.ContentObserverLoader;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.model.TripQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TripListLoader extends ContentObserverLoader<List<OrderBookingModel>> {
    private final List<TripQuery> trips;

    public TripListLoader(Context context, List<TripQuery> trips) {
        super(context);
        // This is an unmodifiable view, not a copy, so later changes to the caller's list still
        // show through.
        this.trips = Collections.unmodifiableList(trips);
    }

    @Override
    public List<OrderBookingModel> loadInBackground() {
        final List<OrderBookingModel> bookings = new ArrayList<>();
        for (TripQuery trip : trips) {
            // Loads each query in turn, so the result has exactly one entry per query, in input
            // order.
            bookings.add(trip.load());
        }

        return bookings;
    }
}
