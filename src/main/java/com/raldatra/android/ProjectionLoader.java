/*
 * Loads the bundle for one trip on a background thread through a trips loader, relying on the
 * observing loader base for reloads; withProjection sets the columns before loading and returns
 * this for chaining.
 */
package com.raldatra.android;

import android.content.Context;

import com.raldatra.android.content.ContentObserverLoader;
import com.raldatra.android.model.TripBundle;
import com.raldatra.android.model.TripsLoader;

/**
 * Loads the {@link TripBundle} of the given trip.
 */
public class ProjectionLoader extends ContentObserverLoader<TripBundle> {

    private TripsLoader model;

    public ProjectionLoader(Context context, String tripId) {
        super(context);
        model = new TripsLoader(context, tripId);
    }

    @Override
    public TripBundle loadInBackground() {
        return model.load();
    }

    public ProjectionLoader withProjection(String[] projection) {
        model.setProjection(projection);
        return this;
    }

}
