/*
 * Shows a journey header made of a day label and a timed origin/destination row. The constructor
 * inflates a merge layout into this vertical LinearLayout and caches the child views, so bind can
 * run on any constructed instance. bind picks header strings from the trip type and direction,
 * builds a day label from the departure date, adds an overnight suffix from the departure and
 * arrival dates, then passes times and stations to the child row.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Direction;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.text.OvernightSuffixFormatter;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.date.DateComparisons;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.widget.TextViewHelper;

public class FolderView extends LinearLayout {

    /**
     * Created once per view in initialize and reused on every bind to add the overnight suffix to
     * the day label.
     */
    private OvernightSuffixFormatter formatter;

    private TextView dayView;
    private TimedOrigDestView timedOrigDestView;

    public FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Picks the template and the value of its "date" placeholder from the date: today and tomorrow
     * use prefixRes with a localized word, and any other day uses defaultPrefixRes with a full
     * formatted date. For example, a date tomorrow gives the prefixRes template filled with the
     * ui_datetime_tomorrow string.
     */
    private static CharSequence formatDayLabel(Context context, ZonedInstant date, int prefixRes, int defaultPrefixRes) {
        PlaceholderText dateBuilder;
        String dateString;
        if (DateComparisons.isTodayInZone(date)) {
            dateBuilder = PlaceholderText.fromResource(context, prefixRes);
            dateString = context.getString(R.string.ui_datetime_today);
        } else if (DateComparisons.isTomorrowInZone(date)) {
            dateBuilder = PlaceholderText.fromResource(context, prefixRes);
            dateString = context.getString(R.string.ui_datetime_tomorrow);
        } else {
            dateBuilder = PlaceholderText.fromResource(context, defaultPrefixRes);
            dateString = DateFormatter.formatFullDateAt(context, date);
        }

        return dateBuilder.put("date", dateString).build();
    }

    private void initialize(Context context) {
        formatter = new OvernightSuffixFormatter(context);

        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is a merge, so its children become direct children of this view; the
        // findViewById calls below rely on that.
        inflater.inflate(R.layout.folder_merge, this);

        dayView = findViewById(R.id.day);
        timedOrigDestView = findViewById(R.id.timed_orig_dest);
    }

    /**
     * Runs after construction, because dayView and timedOrigDestView are only set in initialize. A
     * one-way trip always uses the one-way strings; a round trip reads direction, and any value
     * other than OUTWARD gets the inward strings.
     */
    public void bind(ZonedInstant departureDate, Station departureStation, ZonedInstant arrivalDate, Station arrivalStation, boolean roundTrip, Direction direction) {
        final Context context = getContext();

        int dayLabelRes;
        int dayLabelResOn;

        if (roundTrip) {
            boolean isOutward = direction == Direction.OUTWARD;
            dayLabelRes = isOutward ? R.string.ui_pnr_headerOutward : R.string.ui_pnr_headerInward;
            dayLabelResOn = isOutward ? R.string.ui_pnr_headerOutwardOn : R.string.ui_pnr_headerInwardOn;
        } else {
            dayLabelRes = R.string.ui_pnr_headerOneWay;
            dayLabelResOn = R.string.ui_pnr_headerOneWayOn;
        }

        // The plain resource serves as the today/tomorrow template and the "On" resource as the
        // full-date template. An outward round trip departing on a later date therefore gets
        // ui_pnr_headerOutwardOn with the full date.
        CharSequence day = formatDayLabel(context, departureDate, dayLabelRes, dayLabelResOn);
        day = formatter.formatOvernight(day, departureDate, arrivalDate);

        TextViewHelper.setTextOrHide(dayView, day);
        timedOrigDestView.bindTimesOnly(departureDate, arrivalDate, departureStation, arrivalStation);
    }

    /**
     * Passes the enabled state down to both children, since the parent's own state does not reach
     * them here.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        dayView.setEnabled(enabled);
        timedOrigDestView.setEnabled(enabled);
    }
}
