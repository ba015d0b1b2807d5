/*
 * Presents the upcoming boarding as an ongoing, sticky notification. initialize builds the
 * NotificationData every getter relies on, so it must be called first. The content combines
 * departure and arrival with any delay, the platform, the train description with the classic
 * warning, passenger names and seats. The title switches to a delay template when the departure is
 * delayed. Notifications group by the document url of the passenger's ticket, and the barcode
 * action is offered only when a scannable ticket exists.
 */
package com.raldatra.android.companion;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.text.format.DurationFormatter;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.raldatra.android.util.SpanJoiner;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A {@link CompanionNotification} shown before boarding a train.
 */
public class TrainCompanionNotification extends CompanionNotification {

    private NotificationData data;

    @Override
    public void initialize(Context context, OrderBookingModel trip, long timestamp, Set<String> ticketIds) {
        super.initialize(context, trip, timestamp, ticketIds);
        data = new NotificationData(context, trip, timestamp, ticketIds);
    }

    @Override
    public List<NotificationCompat.Action> getActions() {
        // Returns an empty list rather than null when no barcode action can be built, unlike the
        // other presenters.
        List<NotificationCompat.Action> actions = new ArrayList<>();

        final NotificationCompat.Action action = data.createBarcodeAction();
        if (action != null) {
            actions.add(action);
        }

        return actions;
    }

    @Override
    @Nullable
    public String getGroupKey() {
        // Null when no passenger segment or qualifying document exists, leaving the notification
        // ungrouped.
        return data.getTicketNumber();
    }

    @Override
    public CharSequence getContentText() {
        // Outer parts are joined by newlines, while the train description and classic warning
        // share a single line joined by " - ".
        return SpanJoiner.withDelimiter("\n")
                .append(data.formatDeparture())
                .append(data.formatArrival())
                .append(data.getPlatform())
                .append(
                        SpanJoiner.withDelimiter(" - ")
                                .append(data.getTrainDescription())
                                .append(data.getClassicWarning())
                                .build()
                )
                .append(data.getPassengersText())
                .append(data.buildPassengerSummary()).build();
    }

    @Override
    public int getColor() {
        return data.getColor();
    }

    @Override
    public CharSequence getSubtitle() {
        // Platform and seat summary on one line, separated by " - ".
        return SpanJoiner.withDelimiter(" - ")
                .append(data.getPlatform())
                .append(data.buildPassengerSummary())
                .build();
    }

    @Override
    public CharSequence getTitle() {
        final TrainSegment segment = data.getFirstSegment();
        final Station departureStation = getTrip().getPlace(segment.departureStationId);
        final Station arrivalStation = getTrip().getPlace(segment.arrivalStationId);

        // An on-time departure uses the plain template. A delayed one adds
        // disruption.departureDelay, formatted by DurationFormatter.
        if (!segment.isDepartureDelayed()) {
            return PlaceholderText.fromResource(getContext(), R.string.ui_companion_boardingTitle)
                    .put("departure", departureStation.getDisplayName())
                    .put("arrival", arrivalStation.getDisplayName())
                    .build();
        }

        return PlaceholderText.fromResource(getContext(), R.string.ui_companion_boardingTitleWithDelay)
                .put("departure", departureStation.getDisplayName())
                .put("arrival", arrivalStation.getDisplayName())
                .put("delay", DurationFormatter.formatDuration(getContext(), segment.disruption.departureDelay))
                .build();
    }

    @Override
    public String getBigText() {
        // Shows the platform line when known, otherwise the train description, followed by the
        // passenger's segment summary on the next line.
        final DelimitedStringBuilder b = DelimitedStringBuilder.of("\n");
        final CharSequence platform = data.getPlatform();
        if (!TextUtils.isEmpty(platform)) {
            b.append(platform);
        } else {
            b.append(data.getDescription());
        }

        return b.append(data.buildSegmentSummary()).toString();
    }

    @Override
    public String getTimeText() {
        final Context context = getContext();
        // Uses the delayed departure time, whereas getWhen reports the scheduled one.
        final ZonedInstant time = data.getFirstSegment().getDepartureDateWithDelay();
        return PlaceholderText.fromResource(context, R.string.ui_companion_boardingTextNarrow)
                .put("departureTime", DateFormatter.formatHourMinuteAt(context, time))
                .format();
    }

    @Override
    public String getContentTitle() {
        return data.getRouteName();
    }

    @Override
    public long getWhen() {
        // Scheduled departure of the first segment, with no delay added.
        return data.getFirstSegment().departureDate.millis;
    }

    @Override
    public boolean isOngoing() {
        return true;
    }

    @Override
    public boolean isSticky() {
        return true;
    }
}
