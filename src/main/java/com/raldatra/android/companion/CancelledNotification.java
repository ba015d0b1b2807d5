/*
 * Presents a cancelled segment as a notification with no actions, no group key and the error
 * color. initialize must run before any getter. It stores the context and trip in the base class
 * and builds the NotificationData from which title, subtitle and when all read the first ticketed
 * segment. The subtitle doubles as the content text. The when timestamp is that segment's
 * scheduled arrival.
 */
package com.raldatra.android.companion;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.DateFormatter;

import java.util.List;
import java.util.Set;

/**
 * A {@link CompanionNotification} for a cancelled segment (or trip).
 *
 * <p>Such a notification does not display any action, nor group with other notifications.</p>
 */
public final class CancelledNotification extends CompanionNotification {

    private NotificationData data;

    @Override
    public void initialize(Context context, OrderBookingModel trip, long timestamp, Set<String> ticketIds) {
        super.initialize(context, trip, timestamp, ticketIds);
        // Built from the same ticket ids. Its getFirstSegment throws IndexOutOfBoundsException if
        // the ids resolve to no segment.
        data = new NotificationData(context, trip, timestamp, ticketIds);
    }

    @Override
    public List<NotificationCompat.Action> getActions() {
        return null; // No actions
    }

    @Override
    public String getGroupKey() {
        return null;
    }

    @Override
    public CharSequence getContentText() {
        // Content text and subtitle are the same string, so changing the subtitle changes both.
        return getSubtitle();
    }

    @Override
    public int getColor() {
        return ContextCompat.getColor(getContext(), R.color.ct_error);
    }

    @Override
    public CharSequence getSubtitle() {
        final Context context = getContext();

        // Both station lookups dereference the getPlace result, so each station id of the first
        // segment must resolve to a place in the trip.
        final TrainSegment segment = data.getFirstSegment();
        final Station departureStation = getTrip().getPlace(segment.departureStationId);
        final Station arrivalStation = getTrip().getPlace(segment.arrivalStationId);

        // Fills the cancellation template with the train description, both station display names,
        // the full weekday date, and the scheduled departure hour and minute. No delay is applied
        // to these values.
        return PlaceholderText.fromResource(context, R.string.ui_notification_disruption_cancelledText)
                .put("train_desc", segment.getTrainDescription(context))
                .put("departure", departureStation.getDisplayName())
                .put("arrival", arrivalStation.getDisplayName())
                .put("date", data.getDepartureDate())
                .put("departure_date", DateFormatter.formatHourMinuteAt(context, segment.departureDate))
                .build();
    }

    @Override
    public CharSequence getTitle() {
        final TrainSegment segment = data.getFirstSegment();
        final Station departureStation = getTrip().getPlace(segment.departureStationId);
        final Station arrivalStation = getTrip().getPlace(segment.arrivalStationId);

        return PlaceholderText.fromResource(getContext(), R.string.ui_notification_disruption_cancelledTitle)
                .put("departure", departureStation.getDisplayName())
                .put("arrival", arrivalStation.getDisplayName())
                .build();
    }

    @Override
    public String getBigText() {
        return null;
    }

    @Override
    public String getTimeText() {
        return null;
    }

    @Override
    public String getContentTitle() {
        return null;
    }

    @Override
    public long getWhen() {
        // Scheduled arrival of the first segment, without any delay added.
        return data.getFirstSegment().arrivalDate.millis;
    }

    @Override
    public boolean isOngoing() {
        return false;
    }

    @Override
    public boolean isSticky() {
        // Sticky while isOngoing stays false.
        return true;
    }
}
