/*
 * Renders one train segment in a list: a notice for a delayed or disrupted trip, the transfer time
 * to the next segment, a day label, an optional boarding period, the timed origin and destination,
 * and optional extras. bind goes through bindSimple and bindWithConnections in non-real-time mode
 * with no connections, while bindRealTime enters bindConnections directly. bindConnections groups
 * seat connections by car, and bindLists hands the lists to bindViews and then refreshes real-time
 * data on timedOrigDestView. bindViews sets each child's text, visibility and alpha, using child
 * views found in onFinishInflate.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.http.model.Extra;
import com.raldatra.android.http.model.PnrTravelClass;
import com.raldatra.android.http.model.ReservationStatus;
import com.raldatra.android.http.model.SeatType;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.model.Notice;
import com.raldatra.android.text.OvernightSuffixFormatter;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.date.DateComparisons;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.widget.NoticeView;
import com.raldatra.android.widget.TextViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A widget that displays the information on {@link com.raldatra.android.http.model.TrainSegment}s.
 */
public class SegmentView extends LinearLayout {

    private View connectionSeparator;
    private TextView transferView;
    private TextView dayView;
    private TextView boardingPeriodView;
    /**
     * Draws stations and times and receives the grouped reservation, car, seat-type and seat lists
     * built in bindConnections.
     */
    private TimedOrigDestView timedOrigDestView;
    private View extrasInfoContainer;
    private TextView extrasInfoView;
    private NoticeView noticeView;

    /**
     * Cached TextAppearanceSpan for the transfer time.
     */
    private TextAppearanceSpan transferTimeSpan;

    /**
     * Built once in the constructor and reused by every bind to turn the day label into dayText.
     */
    private OvernightSuffixFormatter formatter;

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs in the constructor, before onFinishInflate, so the span and formatter exist by the
        // first bind.
        initFormatters(context);
    }

    /**
     * In the date's zone, an instant today reads "today", one tomorrow reads "tomorrow", and any
     * other date gets a full date.
     */
    private static String formatDayLabel(Context context, ZonedInstant date) {
        if (DateComparisons.isTodayInZone(date)) {
            return context.getString(R.string.ui_datetime_today);
        }
        if (DateComparisons.isTomorrowInZone(date)) {
            return context.getString(R.string.ui_datetime_tomorrow);
        }
        return DateFormatter.formatFullDateAt(context, date);
    }

    private void initFormatters(Context context) {
        // Created once and reused on every bind; only the real-time connection text uses it.
        transferTimeSpan = new TextAppearanceSpan(getContext(), R.style.TextAppearance_ItemView_Title_Transfer_Time);

        formatter = new OvernightSuffixFormatter(context);
    }

    private void updateNotice(TrainSegment segment, RealTimeWindow realTimeWindow) {
        // The notice shows only when the segment is delayed or disrupted in the given window and
        // createNotice returns a notice; every other case hides it, so a rebound row drops an old
        // notice.
        if (!segment.isDelayed() && !segment.isDisrupted(realTimeWindow)) {
            noticeView.setVisibility(GONE);
        } else {
            final Notice notice = segment.createNotice(getContext(), null, realTimeWindow);
            if (notice == null) {
                noticeView.setVisibility(GONE);
            } else {
                noticeView.setNotice(notice);
                noticeView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Bind the view with a list of connections.
     *
     * @param segment
     *         Segment to display.
     * @param departureStation
     *         The station where the segment departs from.
     * @param arrivalStation
     *         The station where the segment arrives to.
     * @param nextSegment
     *         The segment that follows. Used to display the connection time text.
     * @param connections
     *         List of connections.
     */
    private void bindWithConnections(TrainSegment segment,
            Station departureStation,
            Station arrivalStation,
            TrainSegment nextSegment,
            List<TrainSegment> connections,
            PnrTravelClass travelClass,
            boolean showPeriod,
            boolean showExtras,
            RealTimeWindow realTimeWindow) {

        // This path always draws in non-real-time mode; bindRealTime enters bindConnections
        // directly with real-time on.
        final boolean realtime = false;
        bindConnections(segment,
                departureStation,
                arrivalStation,
                nextSegment,
                connections,
                travelClass,
                showPeriod,
                showExtras,
                realtime,
                realTimeWindow);
    }

    /**
     * @param realTime
     *         Set to true if the info are real time information.
     */
    private void bindConnections(TrainSegment segment,
            Station departureStation,
            Station arrivalStation,
            TrainSegment nextSegment,
            List<TrainSegment> connections,
            PnrTravelClass travelClass,
            boolean showPeriod,
            boolean showExtras,
            boolean realTime,
            RealTimeWindow realTimeWindow) {

        final List<ReservationStatus> pnrStatuses;
        final LinkedList<String> cars;
        final List<SeatType> seatTypes;
        final LinkedList<List<String>> seats;

        if (connections != null) {
            // Sorts the caller's list in place. The grouping below merges only consecutive
            // connections that share a car, so it depends on this order.
            Collections.sort(connections, TrainSegment.BY_DEPARTURE_THEN_CAR_SEAT);

            String lastCarNumber = null;
            TrainSegment connection;

            pnrStatuses = new ArrayList<>();
            cars = new LinkedList<>();
            seatTypes = new ArrayList<>();
            seats = new LinkedList<>();

            // Example: sorted connections in cars 7, 7, 9 with seats 21, 22, 40 give pnrStatuses
            // with three entries, cars [7, 9], seats [[21, 22], [40]], and seatTypes taken from
            // the first connection of each car. pnrStatuses has one entry per connection, while
            // the other three lists have one entry per car.
            for (int i = 0, size = connections.size(); i < size; i++) {
                connection = connections.get(i);

                pnrStatuses.add(connection.reservation);

                // The isEmpty test opens a group for the first connection even when its car is
                // null, because lastCarNumber also starts null and would otherwise compare equal;
                // equalsNullable lets later null cars join that group.
                if (cars.isEmpty() || !ObjectUtils.equalsNullable(connection.car, lastCarNumber)) {
                    lastCarNumber = connection.car;
                    cars.add(lastCarNumber);
                    seatTypes.add(connection.seatType);
                    seats.add(new ArrayList<String>());
                }

                // getLast needs a group to exist, and the branch above always creates one on the
                // first pass.
                seats.getLast().add(connection.seat);
            }
        } else {
            // With no connections all four lists are null rather than empty, and they reach
            // timedOrigDestView as nulls.
            pnrStatuses = null;
            cars = null;
            seatTypes = null;
            seats = null;
        }

        bindLists(segment,
                departureStation,
                arrivalStation,
                nextSegment,
                pnrStatuses,
                cars,
                seatTypes,
                seats, travelClass,
                showPeriod,
                showExtras,
                realTime,
                realTimeWindow);
    }

    /**
     * @param realTime
     *         Set to true if the info are real time information.
     */
    private void bindLists(final TrainSegment segment,
            Station departureStation,
            Station arrivalStation,
            TrainSegment nextSegment,
            List<ReservationStatus> pnrStatuses,
            List<String> cars,
            List<SeatType> seatTypes,
            List<List<String>> seats,
            PnrTravelClass travelClass,
            boolean showPeriod,
            boolean showExtras,
            boolean realTime,
            RealTimeWindow realTimeWindow) {

        bindViews(segment,
                departureStation,
                arrivalStation,
                nextSegment,
                pnrStatuses,
                cars,
                seatTypes,
                seats,
                travelClass,
                showPeriod,
                showExtras, realTime, realTimeWindow);

        // Runs after bindViews so real-time data is applied on top of the origin and destination
        // just bound.
        timedOrigDestView.updateRealTime(segment, realTimeWindow);
    }

    /**
     * Bind the view with a simple {@link TrainSegment}, without connections.
     */
    private void bindSimple(TrainSegment segment,
            Station depStation,
            Station arrStation,
            TrainSegment nextSegment,
            boolean showBoardingPeriod,
            boolean showExtras,
            RealTimeWindow realTimeWindow) {

        // The two nulls and the fixed non-real-time mode mean this path shows only the segment's
        // own data.
        bindWithConnections(segment,
                depStation,
                arrStation,
                nextSegment,
                null, //no connections
                null, //no travelClass
                showBoardingPeriod,
                showExtras,
                realTimeWindow);
    }

    /**
     * @param realTime
     *         Set to true if the info are real time information.
     */
    private void bindViews(TrainSegment segment,
            Station depStation,
            Station arrStation,
            TrainSegment nextSegment,
            List<ReservationStatus> pnrStatuses,
            List<String> cars,
            List<SeatType> seatTypes,
            List<List<String>> seats,
            PnrTravelClass travelClass,
            boolean showPeriod,
            boolean showExtras,
            boolean realTime,
            RealTimeWindow realTimeWindow) {

        final Context context = getContext();
        final ZonedInstant nextSegDepartureTime = (nextSegment != null) ? nextSegment.departureDate : null;
        final CharSequence transferText;
        final CharSequence dayText;

        updateNotice(segment, realTimeWindow);

        // Transfer.
        if (nextSegment != null) {
            // The real-time text also takes the cached span and the window; the plain text uses
            // only the two segments.
            transferText = realTime
                    ? segment.connectionTimeTextRealtime(context, nextSegment, transferTimeSpan, realTimeWindow)
                    : segment.connectionTimeText(context, nextSegment);
        } else {
            transferText = null;
        }

        // Day label, skipped depending on the next segment's departure date.
        if (nextSegDepartureTime == null || (segment.departureDate != null && !nextSegDepartureTime.isBefore(segment.departureDate))) {
            // Example: this segment departs at 10:00 and the next at 12:00, so the label is shown;
            // if the next departed at 09:00 it would be dropped. With a next segment and no
            // departure date here, the label is also dropped.
            dayText = formatter.formatOvernight(formatDayLabel(context, segment.departureDate), segment.departureDate, segment.arrivalDate);
        } else {
            dayText = null;
        }

        // The transfer text is written only when there is some; empty or null text hides the whole
        // separator instead.
        if (TextUtils.isEmpty(transferText)) {
            connectionSeparator.setVisibility(View.GONE);
        } else {
            connectionSeparator.setVisibility(View.VISIBLE);
            transferView.setText(transferText);
        }

        TextViewHelper.setTextOrHide(dayView, dayText);

        if (showPeriod) {
            // The boarding period appears only when requested; bind always passes false, and
            // bindRealTime passes its caller's flag.
            TextViewHelper.setTextOrHide(boardingPeriodView, segment.boardingPeriodText(getContext()));
        } else {
            boardingPeriodView.setVisibility(View.GONE);
        }

        // Timed origin / destination.
        if (realTime) {
            // Both calls take the same grouped lists, which may be null; only real-time mode binds
            // the disruption details.
            timedOrigDestView.bindWithDisruptions(segment, depStation, arrStation, pnrStatuses, cars, seatTypes, seats, travelClass);
        } else {
            timedOrigDestView.bind(segment, depStation, arrStation, pnrStatuses, cars, seatTypes, seats, travelClass);
        }

        final boolean disrupted = segment.isDisrupted(realTimeWindow);

        if (realTime && disrupted) {
            // Half opacity only in real-time mode and only when this segment itself is disrupted;
            // otherwise it is reset to 1 so a reused row does not stay dimmed.
            timedOrigDestView.setAlpha(0.5f);
        } else {
            timedOrigDestView.setAlpha(1f);
        }

        final boolean nextDisrupted = nextSegment != null && nextSegment.isDisrupted(realTimeWindow);

        // The separator stands for the change between this segment and the next, so it dims when
        // either side is disrupted.
        if (realTime && (disrupted || nextDisrupted)) {
            connectionSeparator.setAlpha(0.5f);
        } else {
            connectionSeparator.setAlpha(1f);
        }

        // Extras appear only when requested and the list is non-empty; bind and bindRealTime both
        // pass false, so neither public path shows them.
        if (showExtras && !StringListUtils.isEmpty(segment.extras)) {
            extrasInfoContainer.setVisibility(VISIBLE);

            final List<String> extras = new ArrayList<>(segment.extras.size());
            for (int i = 0, size = segment.extras.size(); i < size; i++) {
                final Extra extra = segment.extras.get(i);
                if (!TextUtils.isEmpty(extra.title)) {
                    final String extraLabel;
                    // Example: title "Bike" with quantity 2 gives "Bike (2)"; a null quantity, or
                    // 1, 0 or less, gives "Bike" alone. Extras with an empty title are skipped.
                    if (extra.quantity == null || extra.quantity <= 1) {
                        extraLabel = extra.title;
                    } else {
                        extraLabel = extra.title + " (" + extra.quantity + ")";
                    }
                    extras.add(extraLabel);
                }
            }

            // One extra per line, in the segment's own order.
            extrasInfoView.setText(TextUtils.join("\n", extras));
        } else {
            extrasInfoContainer.setVisibility(GONE);
        }
    }

    /**
     * Sets the view's data.
     *
     * @param segment
     *         Segment to display.
     * @param depStation
     *         The station where the segment departs from.
     * @param arrStation
     *         The station where the segment arrives to.
     * @param nextSegment
     *         The segment that follows. Used to display the connection time text.
     */
    public void bind(TrainSegment segment, Station depStation, Station arrStation, TrainSegment nextSegment) {
        // Static display: no connections, no boarding period, no extras, non-real-time mode and an
        // empty window.
        bindSimple(segment, depStation, arrStation, nextSegment, false, false, RealTimeWindow.EMPTY);
    }

    /**
     * Binds real time status; extras are not shown.
     */
    public void bindRealTime(TrainSegment segment,
            Station depStation,
            Station arrStation,
            TrainSegment nextSegment,
            List<TrainSegment> connections,
            boolean showBoardingPeriod,
            RealTimeWindow realTimeWindow) {
        // Real-time mode, but extras are never shown on this path and the travel class is always
        // null.
        final boolean realTime = true;
        final boolean extras = false;
        final PnrTravelClass travelClass = null;  // no travel class
        bindConnections(segment,
                depStation,
                arrStation,
                nextSegment,
                connections,
                travelClass,
                showBoardingPeriod,
                extras,
                realTime,
                realTimeWindow);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every bind and setEnabled dereferences these fields, so the layout must contain each id.
        connectionSeparator = findViewById(R.id.connection_separator);
        transferView = (TextView) findViewById(R.id.transfer);
        dayView = (TextView) findViewById(R.id.day);
        boardingPeriodView = (TextView) findViewById(R.id.boarding_period);

        timedOrigDestView = (TimedOrigDestView) findViewById(R.id.timed_orig_dest);

        extrasInfoContainer = findViewById(R.id.extras_info_container);
        extrasInfoView = (TextView) findViewById(R.id.extras_info);

        noticeView = (NoticeView) findViewById(R.id.notice_view);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state down to each child that has its own enabled look.
        super.setEnabled(enabled);
        connectionSeparator.setEnabled(enabled);
        transferView.setEnabled(enabled);
        dayView.setEnabled(enabled);
        boardingPeriodView.setEnabled(enabled);

        timedOrigDestView.setEnabled(enabled);

        extrasInfoContainer.setEnabled(enabled);
        extrasInfoView.setEnabled(enabled);
    }

    public void setJourneyTrackerSupported(boolean supported) {
        // Forwards to the timed origin and destination block, which must already be inflated.
        timedOrigDestView.setJourneyTrackerSupported(supported);
    }
}
