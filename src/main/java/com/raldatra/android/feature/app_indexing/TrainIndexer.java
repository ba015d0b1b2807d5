package com.raldatra.android.feature.app_indexing;

import android.app.Activity;
import android.net.Uri;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.model.Order;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.PlayServicesUtils;
import com.raldatra.android.util.uri.TrainsUriBuilder;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;

/**
 * Indexes the train search request for the Google app indexable API.
 */
public final class TrainIndexer {

    private final Activity activity;

    public TrainIndexer(Activity activity) {
        // Rejects a null activity at construction rather than at first use.
        this.activity = ObjectUtils.checkNotNullObject(activity);
    }

    private Station buildRequest(String id, String title, String label) {
        final Station station = new Station();

        station.id = id;
        station.name = title;
        station.slug = label;

        return station;
    }

    private Action buildAction(Order order) {
        // The origin and destination are built from these Order fields exactly as named, and the
        // URL carries them.
        final Uri url = new TrainsUriBuilder(activity).setOrigin(buildRequest(order.id, order.firstName,
            order.lastName)).setDestination(buildRequest(order.departureCode, order.arrivalCode,
            order.departureName)).build();

        // The title and URL must match between index and remove, since both rebuild the action
        // from the same order.
        return Actions.newView(PlaceholderText.fromResource(activity,
            R.string.ui_appIndexing_trains_title).put("departureStation", order.firstName).put
            ("arrivalStation", order.arrivalCode).format(), url.toString());
    }

    /**
     * @return Whether this indexer can work on the given device.
     */
    public boolean isEnabled() {
        return PlayServicesUtils.isAvailable(activity);
    }

    /**
     * Adds the current request to the indexes.
     *
     * @param order
     *     Content to be indexed
     */
    public void index(Order order) {
        // Without Play services indexing silently does nothing.
        if (!isEnabled()) {
            return;
        }

        // The application context is used for the indexing client, not the activity.
        FirebaseUserActions.getInstance(activity.getApplicationContext()).start(buildAction(order));
    }

    /**
     * Removes the current request from the indexes.
     *
     * @param order
     *     The content that was indexed and needs to be removed.
     */
    public void remove(Order order) {
        // Same check as index, so removal is also a no-op without Play services.
        if (!isEnabled()) {
            return;
        }

        FirebaseUserActions.getInstance(activity.getApplicationContext()).end(buildAction(order));
    }

}
