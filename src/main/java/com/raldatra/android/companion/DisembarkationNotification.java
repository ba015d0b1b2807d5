/*
 * Presents arrival at the destination as a notification with no actions or group key, neither
 * ongoing nor sticky. Station names, times, passengers and color come from a NotificationData
 * built in initialize, which must run before any getter. Subtitle and time text share one greeting
 * string. It is picked from the presentation timestamp, checking holiday dates first and then the
 * hour of day.
 */
package com.raldatra.android.companion;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.util.SpanJoiner;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * A {@link CompanionNotification} shown on arrival at the destination station.
 */
public class DisembarkationNotification extends CompanionNotification {

    private NotificationData data;

    @Override
    public void initialize(Context context, OrderBookingModel trip, long timestamp, Set<String> ticketIds) {
        super.initialize(context, trip, timestamp, ticketIds);
        data = new NotificationData(context, trip, timestamp, ticketIds);
    }

    @Override
    public List<NotificationCompat.Action> getActions() {
        return null;
    }

    @Override
    public String getGroupKey() {
        return null;
    }

    @Override
    public CharSequence getContentText() {
        // Lines joined by newlines: departure, arrival, train description, passenger names (only
        // when some segment belongs to another traveller), then the seat summary.
        return SpanJoiner.withDelimiter("\n")
                .append(data.formatDeparture())
                .append(data.formatArrival())
                .append(data.getTrainDescription())
                .append(data.getPassengersText())
                .append(data.buildPassengerSummary()).build();
    }

    @Override
    public int getColor() {
        return data.getColor();
    }

    @Override
    public CharSequence getSubtitle() {
        return getDisembarkationText();
    }

    @Override
    public CharSequence getTitle() {
        final TrainSegment segment = data.getFirstSegment();
        final Station departureStation = getTrip().getPlace(segment.departureStationId);
        final Station arrivalStation = getTrip().getPlace(segment.arrivalStationId);

        return PlaceholderText.fromResource(getContext(), R.string.ui_companion_disembarkationTitle)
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
        return getDisembarkationText();
    }

    @Override
    public String getContentTitle() {
        return data.getRouteName();
    }

    @Override
    public long getWhen() {
        // Scheduled arrival of the first segment, with no delay added.
        return data.getFirstSegment().arrivalDate.millis;
    }

    @Override
    public boolean isOngoing() {
        return false;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    private String getDisembarkationText() {
        // Calendar.getInstance uses the default time zone. The greeting therefore follows the
        // device's local date and hour at getTimestamp, not the stations' time zones.
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getTimestamp());

        final int month = c.get(Calendar.MONTH);
        final int monthDay = c.get(Calendar.DAY_OF_MONTH);
        final int dayHour = c.get(Calendar.HOUR_OF_DAY);

        // Hours 0 to 3 and 22 to 23 share the night text, and 17 to 21 get the evening text. Every
        // other hour, 4 to 16, falls to the day text.
        final int textId;

        // Date checks run before hour checks, so 25 December at 23:00 gets the Christmas text
        // rather than the night text. Likewise, 1 to 3 January always gets the New Year text.
        if (month == Calendar.JANUARY && monthDay >= 1 && monthDay <= 3) {
            textId = R.string.ui_companion_disembarkationNewYearsDayText;
        } else if (month == Calendar.DECEMBER && monthDay >= 24 && monthDay <= 26) {
            textId = R.string.ui_companion_disembarkationChristmasDayText;
        } else if (dayHour >= 0 && dayHour < 4) {
            textId = R.string.ui_companion_disembarkationNightText;
        } else if (dayHour >= 17 && dayHour < 22) {
            textId = R.string.ui_companion_disembarkationEveningText;
        } else if (dayHour >= 22 && dayHour < 24) {
            textId = R.string.ui_companion_disembarkationNightText;
        } else {
            textId = R.string.ui_companion_disembarkationDayText;
        }

        return getContext().getString(textId);
    }
}
