/*
 * Immutable journey record whose identity is its reference, because equals and hashCode use only
 * that string. The departure date is rebuilt from its millisecond value on the way in and on the
 * way out, rather than stored or returned as passed. Segments sit behind a read-only view. EMPTY
 * has every field null.
 */
package com.raldatra.android.model;

import com.raldatra.android.http.model.Gender;
import com.raldatra.android.util.date.DateComponents;

import java.util.Collections;
import java.util.List;

public final class Journey {
    public static final Journey EMPTY = new Journey(null, null, null, null, null, null);
    public final String reference;
    public final String origin;
    public final Gender carrier;
    public final String title;
    public final List<Segment> segments;

    private final DateComponents departureDate;

    public Journey(String reference, DateComponents departureDate, String origin, Gender carrier, String title,
            List<Segment> segments) {
        this.reference = reference;
        this.departureDate = departureDate != null ? DateComponents.fromMillis(departureDate.toMillis()) : null;
        this.origin = origin;
        this.carrier = carrier;
        this.title = title;
        // The view wraps the caller's list, so later changes made to that list still show through.
        this.segments = segments != null ? Collections.unmodifiableList(segments) : null;
    }

    public DateComponents getDepartureDate() {
        return departureDate != null ? DateComponents.fromMillis(departureDate.toMillis()) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || Journey.class != o.getClass()) {
            return false;
        }

        Journey rhs = (Journey) o;
        // Only reference is compared, so journeys with different dates or segments but the same
        // reference are equal.
        return this.reference.equals(rhs.reference);
    }

    @Override
    public int hashCode() {
        return reference.hashCode();
    }
}
