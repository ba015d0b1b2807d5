/*
 * Pairs a trip folder with its tickets. The ticket list is exposed through a read-only view of the
 * list passed in, so it reflects later changes made to that list.
 */
package com.raldatra.android.feature.realtime.my_tickets;

import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.TrainSegment;

import java.util.Collections;
import java.util.List;

/**
 * Trips data wrapper class
 */
public class TripTickets {

    /**
     * The trip
     */
    public final Folder trip;

    /**
     * The trip tickets
     */
    public final List<TrainSegment> tickets;

    public TripTickets(Folder trip, List<TrainSegment> tickets) {
        this.trip = trip;
        // Collections.unmodifiableList throws a NullPointerException for a null list.
        this.tickets = Collections.unmodifiableList(tickets);
    }

}
