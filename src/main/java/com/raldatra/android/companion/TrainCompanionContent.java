/*
 * Presents one train segment group as companion notification content. initialize must run first,
 * because it builds the NotificationData that every getter reads and the span used to strike out
 * delayed times. Texts come from string resources with named placeholders and are mostly based on
 * the group's first segment, taking real-time arrival delays into account. The content is always
 * ongoing and sticky.
 */
package com.raldatra.android.companion;

import android.content.Context;
import android.text.style.TextAppearanceSpan;

import androidx.core.app.NotificationCompat;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.style.TextSpans;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.raldatra.android.util.SpanJoiner;
import com.raldatra.android.util.StrikeTextUtils;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TrainCompanionContent extends CompanionNotification {

    /**
     * Both fields stay null until initialize runs.
     */
    private NotificationData content;
    private TextAppearanceSpan delayStyle;

    @Override
    public void initialize(Context context, OrderBookingModel booking, long companionId, Set<String> segmentIds) {
        super.initialize(context, booking, companionId, segmentIds);

        content = new NotificationData(context, booking, companionId, segmentIds);
        delayStyle = TextSpans.notificationContentSpan(context);
    }

    /**
     * Returns an empty list when the data yields no barcode action.
     */
    @Override
    public List<NotificationCompat.Action> getActions() {
        final List<NotificationCompat.Action> actions = new ArrayList<>();

        final NotificationCompat.Action action = content.createBarcodeAction();
        if (action != null) {
            actions.add(action);
        }

        return actions;
    }

    /**
     * The loader sends this ticket number to the wearable under arg:barcodeDataUri.
     */
    @Override
    public String getGroupKey() {
        return content.getTicketNumber();
    }

    /**
     * Joins departure, arrival, train, passengers and passenger summary lines with newlines.
     */
    @Override
    public CharSequence getContentText() {
        return SpanJoiner.withDelimiter("\n")
                .append(content.formatDeparture())
                .append(content.formatArrival())
                .append(content.getTrainDescription())
                .append(content.getPassengersText())
                .append(content.buildPassengerSummary())
                .build();
    }

    @Override
    public int getColor() {
        return content.getColor();
    }

    /**
     * Without an arrival delay, shows the scheduled time alone. With a delay, the scheduled time
     * is struck through with delayStyle and followed by the estimated arrival.
     */
    @Override
    public CharSequence getSubtitle() {
        final Context context = getContext();
        final TrainSegment segment = content.getFirstSegment();
        final String arrivalText = DateFormatter.formatHourMinuteAt(context, segment.arrivalDate);
        if (!segment.isArrivalDelayed()) {
            return PlaceholderText.fromResource(context, R.string.ui_companion_travelText)
                    .put("arrival_time", arrivalText)
                    .build();
        }
        return PlaceholderText.fromResource(context, R.string.ui_companion_travelTextWithDelay)
                .put("arrival_time", StrikeTextUtils.strikeText(arrivalText, delayStyle))
                .put("estimated_arrival_time", DateFormatter.formatHourMinuteAt(context, segment.getArrivalDateWithDelay()))
                .build();
    }

    /**
     * Builds the title from the display names of the first segment's departure and arrival
     * stations, looked up in the trip.
     */
    @Override
    public CharSequence getTitle() {
        final TrainSegment segment = content.getFirstSegment();
        final Station departure = getTrip().getPlace(segment.departureStationId);
        final Station arrival = getTrip().getPlace(segment.arrivalStationId);

        return PlaceholderText.fromResource(getContext(), R.string.ui_companion_travelTitle)
                .put("departure", departure.getDisplayName())
                .put("arrival", arrival.getDisplayName())
                .build();
    }

    @Override
    public String getBigText() {
        return DelimitedStringBuilder.of("\n")
                .append(content.getDescription())
                .append(content.buildSegmentSummary())
                .toString();
    }

    /**
     * Always shows the delay-adjusted arrival time, unlike getSubtitle, which keeps the scheduled
     * time visible.
     */
    @Override
    public String getTimeText() {
        final Context context = getContext();
        final ZonedInstant arrivalDate = content.getFirstSegment().getArrivalDateWithDelay();
        return PlaceholderText.fromResource(context, R.string.ui_companion_travelTextNarrow)
                .put("arrivalTime", DateFormatter.formatHourMinuteAt(context, arrivalDate))
                .format();
    }

    @Override
    public String getContentTitle() {
        return content.getRouteName();
    }

    /**
     * Uses the scheduled arrival without any delay.
     */
    @Override
    public long getWhen() {
        return content.getFirstSegment().arrivalDate.millis;
    }

    @Override
    public boolean isOngoing() {
        return true;
    }

    /**
     * Always false, which makes isSticky always true.
     */
    public boolean isDismissible() {
        return false;
    }

    /**
     * Sticky is the opposite of dismissible.
     */
    @Override
    public boolean isSticky() {
        return !isDismissible();
    }
}
