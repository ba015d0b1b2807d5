/*
 * Lays out one train journey row in a grid: departure and arrival times, stations, platforms,
 * real-time delay text, travel class, seat placement, and brand, zone and train description. Child
 * views are looked up in onFinishInflate, and many may be absent from a given layout, so the
 * binders check them for null first. Callers pick an entry point. Use bind or bindWithDisruptions
 * for a full TrainSegment, and bindTimesOnly or setCursor when only times and stations are known.
 * Use updateRealTime to refresh delays and platforms against a RealTimeWindow. Each binding path
 * goes through bindTimes, and bindJourney adds class, placement and train info on top.
 */
package com.raldatra.android.widget.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.analytics.leanplum.LeanplumVariables;
import com.raldatra.android.database.CursorColumns;
import com.raldatra.android.feature.journey_tracker.CarrierWhitelist;
import com.raldatra.android.feature.realtime.RealTimeFactory;
import com.raldatra.android.feature.realtime.RealTimeInfo;
import com.raldatra.android.feature.realtime.RealTimeResolver;
import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.http.model.PnrTravelClass;
import com.raldatra.android.http.model.Price2;
import com.raldatra.android.http.model.ReservationStatus;
import com.raldatra.android.http.model.SeatType;
import com.raldatra.android.http.model.SegmentRealTime;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.lang.StringUtils;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SemicolonJoiner;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.view.ViewUtils;
import com.raldatra.android.widget.RealTimeTextView;
import com.raldatra.android.widget.TextViewHelper;

import java.util.List;

public class TimedOrigDestView extends GridLayout {

    /**
     * departureTime, departureStation, arrivalTime, arrivalStation and chevron are used without
     * null checks in setEnabled and the binders, so the layout must provide them. The other views
     * are optional.
     */
    private TextView departureTime;
    private RealTimeTextView departureRealTime;
    private TextView departureStation;
    private TextView departurePlatform;
    private View separator;
    private TextView travelClass;
    private TextView placement;

    private TextView arrivalTime;
    private RealTimeTextView arrivalRealTime;
    private TextView arrivalStation;
    private TextView arrivalPlatform;
    private View trainInfo;
    private ImageView brand;
    private ImageView zone;
    private TextView trainDesc;
    private View chevron;

    /**
     * Held per view and handed to ProviderContract.Stations.highlightFromStation on every bind,
     * one builder for each station.
     */
    private final SpannableStringBuilder departureStationText = new SpannableStringBuilder();
    private final SpannableStringBuilder arrivalStationText = new SpannableStringBuilder();

    /**
     * Column mapping through which setCursor reads positions 0 to 7. It must be supplied through
     * setCursorProjectionMap before setCursor is called.
     */
    private CursorColumns cursorProjection;

    public TimedOrigDestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Displays the travel class and placement information of a segment.
     *
     * @param reservationStatuses The segment's reservation statuses.
     * @param carNumbers      The segment's car numbers.
     * @param seatTypes       The segment's seat types.
     * @param seatNumbers     The segment's seat numbers.
     * @param travelClass     The travel class to display, or {@code null}.
     * @param pnrId           The segment's PNR ID.
     */
    private void bindTravelClassAndPlacement(List<ReservationStatus> reservationStatuses,
            List<String> carNumbers, List<SeatType> seatTypes, List<List<String>> seatNumbers,
            PnrTravelClass travelClass, String pnrId, boolean delayed) {

        // Placement counts as present only when statuses, car numbers and seat numbers are all
        // non-empty. Seat types are not tested, so they may be empty here.
        final boolean hasPlacementInfo = !StringListUtils.isEmpty(reservationStatuses)
                && !StringListUtils.isEmpty(carNumbers) && !StringListUtils.isEmpty(seatNumbers);

        // The separator shows only when a class or placement follows it and delayed is false. With
        // delayed true it stays hidden even if both exist.
        if (travelClass != null || hasPlacementInfo) {
            if (delayed) {
                separator.setVisibility(GONE);
            } else {
                separator.setVisibility(VISIBLE);
            }
        } else {
            separator.setVisibility(GONE);
        }

        // Bind the travel class.
        final Context context = getContext();
        // A null class yields null text, which setTextOrHide uses to hide the class view.
        final CharSequence travelClassText = travelClass != null
                ? travelClass.getLabel(context) : null;
        TextViewHelper.setTextOrHide(this.travelClass, travelClassText);

        // Bind the placement.
        final CharSequence placementText;
        if (hasPlacementInfo) {
            // hasPlacementInfo already ensured the list is non-empty, so the first status is taken
            // and used for all seat lines.
            final ReservationStatus reservationStatus = !reservationStatuses.isEmpty()
                    ? reservationStatuses.get(0) : null;
            final String seatingText = ProviderContract.Segments.describeSeatLines(
                    context, pnrId, reservationStatus, carNumbers, seatTypes, seatNumbers, true);
            placementText = StringUtils.normalize(seatingText);
        } else {
            placementText = null;
        }
        TextViewHelper.setTextOrHide(placement, placementText);
    }

    /**
     * Displays the brand, zone and train description elements.
     *
     * @param segment        The train segment to bind.
     */
    private void bindBrandAndTrainDesc(TrainSegment segment) {

        // getCapacity supplies the brand image's drawable resource, and the brand name becomes its
        // accessibility description.
        brand.setImageResource(segment.getCapacity());
        brand.setContentDescription(segment.getBrandName(getContext()));

        // A zero id means no drawable matches seatNoiseComfort, so the zone icon is hidden instead
        // of being given an invalid resource.
        final int zoneId = Price2.drawableForCode(segment.seatNoiseComfort);

        if (zoneId != 0) {
            zone.setImageResource(zoneId);
            zone.setVisibility(VISIBLE);
        } else {
            zone.setVisibility(GONE);
        }

        trainDesc.setText(segment.getTrainDescription(getContext()));
    }

    /**
     * @param realTime The real-time information whose platform is formatted.
     * @return The formatted platform, or {@code null}.
     */
    private CharSequence getPlatformText(RealTimeInfo realTime) {
        // Returns null when there is no real-time info or it has no platform, which makes callers
        // hide the platform view.
        if (realTime != null && realTime.platform != null) {
            return formatPlatform(realTime.platform);
        } else {
            return null;
        }
    }

    /**
     * Formats a platform name, or {@code null} to remove the platform view.
     *
     * @param platform The platform name, or an empty string or {@code null}.
     */
    private CharSequence formatPlatform(String platform) {
        // Null or empty input returns null so the caller hides the view. For example, "3" fills
        // the "platform" placeholder of the platform string resource.
        if (TextUtils.isEmpty(platform)) {
            return null;
        } else {
            return PlaceholderText.fromResource(getContext(), R.string.ui_search_results_platform)
                    .put("platform", platform).build();
        }
    }

    /**
     * Local counterpart of TextViewHelper.setTextOrHide that returns early on a null view, used
     * for the optional platform views.
     */
    private void setTextOrHide(TextView textView, CharSequence text) {
        if (textView == null) {
            return;
        }
        // Empty or null text only hides the view, so the previous text stays in it.
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(GONE);
        }
    }

    /**
     * Shows the view with the given info or hides it. hasTopPadding is true for departure and
     * false for arrival, so departure gets spacing_medium pixels above it and arrival gets 0.
     */
    private void bindRealTime(RealTimeTextView realTimeTextView, RealTimeInfo realTime,
            boolean hasTopPadding) {
        if (realTimeTextView == null) {
            return;
        }
        if (realTime != null) {
            realTimeTextView.setVisibility(VISIBLE);
            realTimeTextView.setRealTime(realTime);
            ViewUtils.setPaddingTop(realTimeTextView, hasTopPadding
                    ? getResources().getDimensionPixelSize(R.dimen.spacing_medium) : 0);
        } else {
            realTimeTextView.setVisibility(GONE);
            // Padding is reset when hiding, so a reused row does not keep the departure spacing.
            ViewUtils.setPaddingTop(realTimeTextView, 0);
        }

    }

    /**
     * Displays the times, stations, train info and placement of a (sub-)journey.
     *
     * @param segment         The train segment that begins at departureStation and ends at arrivalStation.
     * @param departureStation The segment's departure station.
     * @param arrivalStation  The segment's arrival station.
     * @param carNumbers      The segment's car numbers.
     * @param seatTypes       The segment's seat types.
     * @param seatNumbers     The segment's seat numbers.
     * @param travelClass     The travel class to display.
     */
    private void bindJourney(TrainSegment segment, Station departureStation, Station arrivalStation,
            List<ReservationStatus> reservationStatuses, List<String> carNumbers,
            List<SeatType> seatTypes, List<List<String>> seatNumbers, PnrTravelClass travelClass,
            boolean realTime) {

        // Delayed dates are passed only on the real-time path, and only for a side the segment
        // reports as delayed. Otherwise null is passed and the real-time views get no delayed
        // instant.
        bindTimes(segment.departureDate, segment.arrivalDate, realTime && segment.isDepartureDelayed() ? segment.getDepartureDateWithDelay() : null,
                realTime && segment.isArrivalDelayed() ? segment.getArrivalDateWithDelay() : null,
                departureStation, arrivalStation, segment);

        // Bind travel class and placement.
        if (separator != null && this.travelClass != null && placement != null) {
            // Both ids are the segment's scheduled departure and arrival millis. Their sameId
            // result becomes the delayed flag for bindTravelClassAndPlacement, which hides the
            // separator when it is true.
            final long segmentId = segment.departureDate.millis;
            final long nextSegmentId = segment.arrivalDate.millis;
            final boolean hasNextSegment = ProviderContract.Segments.sameId(segmentId, nextSegmentId);

            // segment.formattedSeating is passed in the pnrId position of
            // bindTravelClassAndPlacement.
            bindTravelClassAndPlacement(reservationStatuses, carNumbers, seatTypes, seatNumbers,
                    travelClass, segment.formattedSeating, hasNextSegment);
        }

        // Bind train info.
        if (this.trainInfo != null) {
            // Runs only when the layout has a train info block; otherwise brand, zone and
            // description are not touched.
            bindBrandAndTrainDesc(segment);
        }
    }

    /**
     * Bind the departure and arrival times.
     *
     * @param startTime The ZonedInstant for the start time of the journey.
     * @param endTime   The ZonedInstant for the end time of the journey.
     */

    private void bindTimes(ZonedInstant startTime, ZonedInstant endTime, ZonedInstant departureTime,
            ZonedInstant arrivalTime, Station departureStation, Station arrivalStation, TrainSegment segment) {

        final Context context = getContext();

        final String departureTimeText;
        final String arrivalTimeText;
        // When sameId treats start and end as equal, both time views get null text and are hidden.
        // Otherwise both are formatted as hour and minute at their zone.
        if (ProviderContract.Segments.sameId(startTime.millis, endTime.millis)) {
            departureTimeText = null;
            arrivalTimeText = null;
        } else {
            departureTimeText = DateFormatter.formatHourMinuteAt(context, startTime);
            arrivalTimeText = DateFormatter.formatHourMinuteAt(context, endTime);
        }
        TextViewHelper.setTextOrHide(this.departureTime, departureTimeText);
        TextViewHelper.setTextOrHide(this.arrivalTime, arrivalTimeText);

        this.departureStation.setText(ProviderContract.Stations
                .highlightFromStation(this.departureStationText, departureStation));
        this.arrivalStation.setText(ProviderContract.Stations
                .highlightFromStation(this.arrivalStationText, arrivalStation));

        // With a segment, real-time views are bound only if it has a disruption; otherwise they
        // keep whatever state they had. Without a segment, any delayed instants given are written
        // straight in as delay text. bindTimesOnly passes null for both, so that path writes
        // nothing there.
        if (segment != null) {
            if (segment.hasDisruption()) {
                // departureTime here is the delayed instant parameter or null, not the view field
                // with the same name.
                RealTimeInfo departureRealTime = RealTimeFactory.departureRealTime(segment, departureTime);
                bindRealTime(this.departureRealTime, departureRealTime, true);

                RealTimeInfo arrivalRealTime = RealTimeFactory.arrivalRealTime(segment, arrivalTime);
                bindRealTime(this.arrivalRealTime, arrivalRealTime, false);
            }
        } else {
            if (this.departureRealTime != null && departureTime != null) {
                this.departureRealTime.setDelayText(DateFormatter.formatHourMinuteAt(context, departureTime));
            }
            if (this.arrivalRealTime != null && arrivalTime != null) {
                this.arrivalRealTime.setDelayText(DateFormatter.formatHourMinuteAt(context, arrivalTime));
            }
        }

    }

    /**
     * @param trainSegment The segment of the train.
     */

    private void setDepartureAndArrivalPlatform(TrainSegment trainSegment) {
        // Both platform views must exist. If only one is in the layout, neither is changed.
        if (departurePlatform != null && arrivalPlatform != null) {
            SegmentRealTime disruption = trainSegment.disruption;
            // With no disruption record, or a cancellation, both platforms are hidden. Otherwise
            // each side shows its own platform, or is hidden when that platform is empty.
            if (disruption == null
                    || disruption.disruptionType == SegmentRealTime.DisruptionType.CANCELLATION) {
                departurePlatform.setVisibility(GONE);
                arrivalPlatform.setVisibility(GONE);
            } else {
                CharSequence text;

                text = formatPlatform(disruption.departurePlatform);
                setTextOrHide(departurePlatform, text);

                text = formatPlatform(disruption.arrivalPlatform);
                setTextOrHide(arrivalPlatform, text);
            }
        }
    }

    /**
     * Binds the disruption information. Sets all disruption views to GONE if the segment is disrupted.
     *
     * @param trainSegment The segment of the train.
     * @param realTimeWindow The time window used to resolve the delays.
     */
    public void updateRealTime(TrainSegment trainSegment, RealTimeWindow realTimeWindow) {
        // Null input returns without changing any view.
        if (trainSegment == null || realTimeWindow == null) {
            return;
        }
        // A segment disrupted within the window has every real-time and platform view hidden,
        // instead of showing resolved delays.
        if (trainSegment.isDisrupted(realTimeWindow)) {

            if (departureRealTime != null) {
                departureRealTime.setVisibility(GONE);
            }
            if (departurePlatform != null) {
                departurePlatform.setVisibility(GONE);
            }
            if (arrivalRealTime != null) {
                arrivalRealTime.setVisibility(GONE);
            }
            if (arrivalPlatform != null) {
                arrivalPlatform.setVisibility(GONE);
            }
        } else {
            // A new resolver is built on each call from the carrier list held in the
            // comma-separated Leanplum variable.
            RealTimeResolver realTimeResolver = new RealTimeResolver(new CarrierWhitelist(LeanplumVariables.journeyTrackerCarriersCommaSeparated));

            // Each side's resolved info drives both its delay view and its platform view, so a
            // null result hides both.
            RealTimeInfo departureRealTime = realTimeResolver.getDeparture(realTimeWindow, trainSegment);
            bindRealTime(this.departureRealTime, departureRealTime, true);

            CharSequence departurePlatformText = getPlatformText(departureRealTime);
            setTextOrHide(departurePlatform, departurePlatformText);

            RealTimeInfo arrivalRealTime = realTimeResolver.getArrival(realTimeWindow, trainSegment);
            bindRealTime(this.arrivalRealTime, arrivalRealTime, false);

            CharSequence arrivalPlatformText = getPlatformText(arrivalRealTime);
            setTextOrHide(arrivalPlatform, arrivalPlatformText);
        }

    }

    public String getAccessibilityText() {
        // Joins the departure and arrival station text, in that order, with SemicolonJoiner.
        return SemicolonJoiner.create().append(departureStation.getText())
                .append(arrivalStation.getText()).toString();
    }

    /**
     * Displays a train segment from {@code departureStation} to {@code arrivalStation}.
     *
     * @param trainSegment     The train segment to display.
     * @param departureStation The sub-journey's departure station.
     * @param arrivalStation   The sub-journey's arrival station.
     * @param carNumbers       The sub-journey's car numbers.
     * @param seatTypes        The sub-journey's seat types.
     * @param seatNumbers      The sub-journey's seat numbers.
     * @param travelClass      The travel class to display.
     */
    public void bind(TrainSegment trainSegment, Station departureStation, Station arrivalStation,
            List<ReservationStatus> reservationStatuses, List<String> carNumbers, List<SeatType> seatTypes,
            List<List<String>> seatNumbers, PnrTravelClass travelClass) {

        // false means bindTimes gets no delayed dates. Platforms are then set from the segment's
        // disruption record.
        bindJourney(trainSegment, departureStation, arrivalStation, reservationStatuses, carNumbers, seatTypes,
                seatNumbers, travelClass, false);
        setDepartureAndArrivalPlatform(trainSegment);

    }

    public void bindWithDisruptions(TrainSegment trainSegment, Station departureStation, Station arrivalStation,
            List<ReservationStatus> reservationStatuses, List<String> carNumbers, List<SeatType> seatTypes,
            List<List<String>> seatNumbers, PnrTravelClass travelClass) {
        // Same steps as bind, except delayed departure and arrival dates are passed when the
        // segment reports them.
        bindJourney(trainSegment, departureStation, arrivalStation, reservationStatuses, carNumbers, seatTypes, seatNumbers, travelClass, true);
        setDepartureAndArrivalPlatform(trainSegment);
    }


    /**
     * Displays only the times and stations, when no train segment is available.
     *
     * @param departureTime The start time.
     * @param arrivalTime   The end time.
     */
    public void bindTimesOnly(ZonedInstant departureTime, ZonedInstant arrivalTime, Station departureStation,
            Station arrivalStation) {
        // No segment and no delayed instants are passed, so only the times and station names
        // change.
        bindTimes(departureTime, arrivalTime, null, null, departureStation, arrivalStation, null);
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each cast expects the id to name a view of that type. Ids missing from the layout give
        // null, which the optional-view checks rely on.
        departureTime = (TextView) findViewById(R.id.departure_time);
        departureRealTime = (RealTimeTextView) findViewById(R.id.departure_real_time);
        departureStation = (TextView) findViewById(R.id.departure_station);
        departurePlatform = (TextView) findViewById(R.id.departure_platform);

        separator = findViewById(R.id.separator);
        travelClass = (TextView) findViewById(R.id.travel_class);
        placement = (TextView) findViewById(R.id.placement);

        arrivalTime = (TextView) findViewById(R.id.arrival_time);
        arrivalRealTime = (RealTimeTextView) findViewById(R.id.arrival_real_time);
        arrivalStation = (TextView) findViewById(R.id.arrival_station);
        arrivalPlatform = (TextView) findViewById(R.id.arrival_platform);

        trainInfo = findViewById(R.id.train_info);
        brand = (ImageView) findViewById(R.id.brand);
        zone = (ImageView) findViewById(R.id.zone);
        trainDesc = (TextView) findViewById(R.id.train_desc);
        chevron = findViewById(R.id.chevron);
    }

    public void setCursor(Cursor cursor) {
        // Columns 0 and 1 hold the start epoch millis and offset, and 4 and 5 hold the end.
        // Columns 2 and 3 hold the departure station name and parent name, and 6 and 7 the arrival
        // station's.
        long startEpochMs = cursorProjection.getLong(cursor, 0);
        int startOffsetMs = cursorProjection.getInt(cursor, 1);
        long endEpochMs = cursorProjection.getLong(cursor, 4);
        int endOffsetMs = cursorProjection.getInt(cursor, 5);

        Station departureStation = new Station();
        departureStation.name = cursorProjection.getString(cursor, 2);
        departureStation.parentName = cursorProjection.getString(cursor, 3);
        Station arrivalStation = new Station();
        arrivalStation.name = cursorProjection.getString(cursor, 6);
        arrivalStation.parentName = cursorProjection.getString(cursor, 7);

        bindTimesOnly(ZonedInstant.of(startEpochMs, startOffsetMs), ZonedInstant
                .of(endEpochMs, endOffsetMs), departureStation, arrivalStation);

        // A cursor row has no segment, so these views are hidden explicitly to clear anything left
        // from an earlier bind on a reused row.
        if (trainInfo != null) {
            trainInfo.setVisibility(GONE);
        }
        if (separator != null) {
            separator.setVisibility(GONE);
        }
        if (travelClass != null) {
            travelClass.setVisibility(GONE);
        }
        if (placement != null) {
            placement.setVisibility(GONE);
        }
    }

    public void setCursorProjectionMap(CursorColumns projectionMap) {
        this.cursorProjection = projectionMap;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Views the code treats as required are set directly, while optional ones are set only
        // when present.
        departureTime.setEnabled(enabled);
        if (departureRealTime != null) {
            departureRealTime.setEnabled(enabled);
        }
        departureStation.setEnabled(enabled);
        if (departurePlatform != null) {
            departurePlatform.setEnabled(enabled);
        }

        arrivalTime.setEnabled(enabled);
        if (arrivalRealTime != null) {
            arrivalRealTime.setEnabled(enabled);
        }
        arrivalStation.setEnabled(enabled);
        if (arrivalPlatform != null) {
            arrivalPlatform.setEnabled(enabled);
        }

        if (separator != null) {
            separator.setEnabled(enabled);
        }
        if (travelClass != null) {
            travelClass.setEnabled(enabled);
        }
        if (placement != null) {
            placement.setEnabled(enabled);
        }

        if (trainInfo != null) {
            trainInfo.setEnabled(enabled);
        }
        if (brand != null) {
            brand.setEnabled(enabled);
        }
        if (zone != null) {
            zone.setEnabled(enabled);
        }
        if (trainDesc != null) {
            trainDesc.setEnabled(enabled);
        }

        chevron.setEnabled(enabled);
    }

    public void setJourneyTrackerSupported(boolean trackable) {
        // INVISIBLE keeps the chevron's space, unlike GONE, so rows with and without tracking keep
        // the same width for their other content.
        this.chevron.setVisibility(trackable ? VISIBLE : INVISIBLE);
    }
}
