/*
 * Flattens the tickets of all trips into one new list, in trip order and then ticket order,
 * keeping any duplicates.
 */
package com.raldatra.android.feature.realtime.my_tickets;

import com.raldatra.android.http.model.TrainSegment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TicketCollector {

    public Collection<TrainSegment> collectTickets(List<TripTickets> trips) {
        Collection<TrainSegment> tickets = new ArrayList<TrainSegment>();
        for (TripTickets trip : trips) {
            tickets.addAll(trip.tickets);
        }
        return tickets;
    }
}
