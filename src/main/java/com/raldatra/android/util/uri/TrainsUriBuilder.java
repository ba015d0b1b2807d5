/*
 * Builds a trains link of the form /trains/ORIGIN/DESTINATION on the locale's host from the two
 * station slugs, which TrainsUriParser reads back. The setters return the builder for chaining.
 * Both stations must be set before build is called, because build reads their slugs directly.
 */
package com.raldatra.android.util.uri;

import android.content.Context;
import android.net.Uri;

import com.raldatra.android.http.model.Station;

public final class TrainsUriBuilder {

    private final Context context;

    private Station origin;

    private Station destination;

    public TrainsUriBuilder(Context context) {
        this.context = context;
    }

    public Uri build() {
        return UriConstants.getHostUri(context).buildUpon()
                .appendEncodedPath(UriConstants.TRAINS_SEGMENT)
                .appendEncodedPath(origin.slug)
                .appendEncodedPath(destination.slug)
                .build();
    }

    public TrainsUriBuilder setDestination(Station destination) {
        this.destination = destination;
        return this;
    }

    public TrainsUriBuilder setOrigin(Station origin) {
        this.origin = origin;
        return this;
    }
}
