/*
 * Builds a tickets link of the form /tickets/REFERENCE/direction on the locale's host, which
 * TicketsUriParser reads back. Both setters pass their values through
 * ObjectUtils.checkNotNullObject, and build expects both to be set first.
 */
package com.raldatra.android.util.uri;

import android.content.Context;
import android.net.Uri;

import com.raldatra.android.http.model.Direction;
import com.raldatra.android.util.ObjectUtils;

public final class TicketsUriBuilder {

    private final Context context;

    private String reference;

    private Direction direction;

    public TicketsUriBuilder(Context context) {
        this.context = context;
    }

    public Uri build() {
        // Segments are appended as already encoded, so the reference goes into the path exactly as
        // given.
        return UriConstants.getHostUri(context).buildUpon()
                .appendEncodedPath(UriConstants.TICKETS_SEGMENT)
                .appendEncodedPath(reference)
                .appendEncodedPath(Direction.toValue(direction))
                .build();
    }

    public TicketsUriBuilder setDirection(Direction direction) {
        this.direction = ObjectUtils.checkNotNullObject(direction);
        return this;
    }

    public TicketsUriBuilder setReference(String reference) {
        this.reference = ObjectUtils.checkNotNullObject(reference);
        return this;
    }
}
