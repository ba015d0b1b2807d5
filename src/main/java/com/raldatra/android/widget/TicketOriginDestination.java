/*
 * Shows the departure and arrival times and station names of one trip segment, with a real-time
 * line under each time. The child views are looked up in onFinishInflate, so every other method
 * needs inflation to have finished first. setCursor reads eight columns through the projection
 * map, builds two ZonedInstant values and two Station objects, and hands them to
 * bindTimesAndStations, so setCursorProjectionMap must come before it. The delay and on-time
 * methods show, fill and colour the real-time lines.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raldatra.android.R;
import com.raldatra.android.database.CursorColumns;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.date.ZonedInstant;

public class TicketOriginDestination extends LinearLayout {

    /**
     * One builder per station line, kept for the life of the view and handed to
     * highlightFromStation with that line's station on every bind.
     */
    private final SpannableStringBuilder departureText = new SpannableStringBuilder();
    private final SpannableStringBuilder arrivalText = new SpannableStringBuilder();

    private TextView departureScheduledTime;
    private TextView departureRealTime;
    private TextView departureStation;
    private TextView arrivalScheduledTime;
    private TextView arrivalRealTime;
    private TextView arrivalStation;

    /**
     * Null until setCursorProjectionMap runs; setCursor needs it set.
     */
    private CursorColumns cursorProjectionMap;

    public TicketOriginDestination(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideArrivalDelay() {
        arrivalRealTime.setVisibility(GONE);
    }

    public void hideDepartureDelay() {
        departureRealTime.setVisibility(GONE);
    }

    /**
     * Reuses the real-time line to show the on-time label in the secondary text colour.
     */
    public void showArrivalOnTime() {
        arrivalRealTime.setVisibility(VISIBLE);
        arrivalRealTime.setText(getContext().getString(R.string.ui_search_results_onTime));
        arrivalRealTime.setTextColor(ContextCompat.getColor(getContext(), R.color.text_secondary));
    }

    public void showDepartureOnTime() {
        departureRealTime.setVisibility(VISIBLE);
        departureRealTime.setText(getContext().getString(R.string.ui_search_results_onTime));
        departureRealTime.setTextColor(ContextCompat.getColor(getContext(), R.color.text_secondary));
    }

    public void bindTimesAndStations(ZonedInstant departureTime, ZonedInstant arrivalTime, Station departureStop, Station arrivalStop) {
        final Context context = getContext();
        // This local shadows the departureText field; the field is reached as this.departureText
        // further down.
        String departureText = DateFormatter.formatHourMinuteAt(context, departureTime);
        final String arrivalText = DateFormatter.formatHourMinuteAt(context, arrivalTime);

        // Both scheduled times go through TextViewHelper.setTextOrHide rather than a plain
        // setText.
        TextViewHelper.setTextOrHide(departureScheduledTime, departureText);
        TextViewHelper.setTextOrHide(arrivalScheduledTime, arrivalText);

        // The station names go through highlightFromStation with the per-view builders instead of
        // being set as plain text.
        departureStation.setText(ProviderContract.Stations.highlightFromStation(this.departureText, departureStop));
        arrivalStation.setText(ProviderContract.Stations.highlightFromStation(this.arrivalText, arrivalStop));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All six lookups need the layout's ids; calls made before this point use null fields.
        departureScheduledTime = (TextView) findViewById(R.id.departure_scheduled_time);
        departureRealTime = (TextView) findViewById(R.id.departure_real_time);
        departureStation = (TextView) findViewById(R.id.departure_station);
        arrivalScheduledTime = (TextView) findViewById(R.id.arrival_scheduled_time);
        arrivalRealTime = (TextView) findViewById(R.id.arrival_real_time);
        arrivalStation = (TextView) findViewById(R.id.arrival_station);
    }

    public void setArrivalRealTime(ZonedInstant arrivalTime) {
        Context context = getContext();
        TextViewHelper.setTextOrHide(arrivalRealTime, DateFormatter.formatHourMinuteAt(context, arrivalTime));
    }

    public void setCursor(Cursor segmentCursor) {
        // Column slots: 0 and 1 hold the departure time and offset, 2 and 3 its station name and
        // parent name, 4 and 5 the arrival time and offset, 6 and 7 its names.
        final long departure = cursorProjectionMap.readLong(segmentCursor, 0);
        final int departureOffset = cursorProjectionMap.readInt(segmentCursor, 1);
        final long arrival = cursorProjectionMap.readLong(segmentCursor, 4);
        final int arrivalOffset = cursorProjectionMap.readInt(segmentCursor, 5);

        // Only name and parentName are filled; the Station objects exist just to carry names to
        // bindTimesAndStations.
        final Station departure2 = new Station();
        departure2.name = cursorProjectionMap.readString(segmentCursor, 2);
        departure2.parentName = cursorProjectionMap.readString(segmentCursor, 3);
        final Station arrival2 = new Station();
        arrival2.name = cursorProjectionMap.readString(segmentCursor, 6);
        arrival2.parentName = cursorProjectionMap.readString(segmentCursor, 7);

        bindTimesAndStations(ZonedInstant.of(departure, departureOffset), ZonedInstant.of(arrival, arrivalOffset), departure2, arrival2);
    }

    public void setCursorProjectionMap(CursorColumns map) {
        this.cursorProjectionMap = map;
    }

    public void setDepartureDelay(ZonedInstant date) {
        Context context = getContext();
        // The current time is built with the given time's offset, so both sides of the comparison
        // share one offset.
        ZonedInstant now = ZonedInstant.of(System.currentTimeMillis(), date.offset);

        departureRealTime.setVisibility(VISIBLE);
        // A time already past shows the departed message in secondary colour; for example 10:05
        // checked at 10:10 reads as departed, while 10:20 would show 10:20 in red.
        if (date.isBefore(now)) {
            departureRealTime.setText(PlaceholderText.fromResource(context, R.string.ui_pnr_realtime_departed)
                    .put("date", DateFormatter.formatHourMinuteAt(context, date))
                    .build());
            departureRealTime.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        } else {
            departureRealTime.setText(DateFormatter.formatHourMinuteAt(context, date));
            departureRealTime.setTextColor(ContextCompat.getColor(context, R.color.tl_text_red));
        }
    }
}
