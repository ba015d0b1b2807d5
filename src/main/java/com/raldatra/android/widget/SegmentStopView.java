/*
 * Shows the departure and arrival stops of one train segment, with an optional brand-and-title
 * header. Each stop's text view gets the station name in a title style followed by its address
 * lines, or a "not available" line, in a subtitle style. bind stores both stations, builds the
 * texts, and makes each stop container clickable, with its icon shown, only when that station has
 * an address or both coordinates. A click on a container passes the matching stored station to the
 * listener. Views are looked up in onFinishInflate, so bind and setEnabled need the view to come
 * from its layout.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.util.StringListUtils;

import java.util.List;

public final class SegmentStopView extends SectionLinearLayout {
    /**
     * The clicked view is compared by identity with the two containers; without a listener every
     * click is ignored.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }

            if (v == departureContainer) {
                listener.onStopSelected(departureStop);
            } else if (v == arrivalContainer) {
                listener.onStopSelected(arrivalStop);
            }
        }
    };
    private ViewGroup header;
    private ImageView brand;
    private TextView title;
    private TextView departureAddress;
    private TextView arrivalAddress;
    private ImageView departureIcon;
    private ImageView arrivalIcon;
    private ViewGroup departureContainer;
    private ViewGroup arrivalContainer;
    private StopListener listener;
    /**
     * Stations stored by bind so the click handler can report the one whose container was tapped.
     */
    private Station departureStop;
    private Station arrivalStop;

    public SegmentStopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds one spanned text: the name inside a title appearance span, then a subtitle span
     * holding each line from StringListUtils.nonBlankStrings, each preceded by a newline, so the
     * address starts on the line below the name.
     */
    private void bindAddress(Station station, TextView addressView) {
        Context context = getContext();
        SpannedBuilder builder = new SpannedBuilder()
                .openSpan(new TextAppearanceSpan(context, R.style.TextAppearance_ItemView_Title))
                .append(station.name)
                .closeSpan()
                .openSpan(new TextAppearanceSpan(context, R.style.TextAppearance_ItemView_Subtitle));
        List<String> addressLines = StringListUtils.nonBlankStrings(station.address);
        // With no lines the subtitle span gets the unavailable message instead, so the subtitle is
        // never left empty.
        if (addressLines.isEmpty()) {
            appendUnavailableText(context, builder);
        } else {
            for (String line : addressLines) {
                builder.appendChar('\n').append(line);
            }
        }
        // Closes the subtitle span opened before the branch, so both branches end up inside the
        // same span.
        builder.closeSpan();
        addressView.setText(builder.build());
    }

    public static SegmentStopView inflate(Context context, ViewGroup parent) {
        return (SegmentStopView) LayoutInflater.from(context).inflate(R.layout.segment_stop, parent, false);
    }

    /**
     * Starts with a newline to match the format of an address line.
     */
    private void appendUnavailableText(Context context, SpannedBuilder builder) {
        builder.appendChar('\n').append(context.getString(R.string.ui_search_results_stopNotAvailable));
    }

    /**
     * A non-null address makes the stop clickable even if it yields no lines; otherwise both
     * coordinates are needed, e.g. a latitude without a longitude gives a non-clickable container
     * with its icon gone.
     */
    private void updateAddressContainer(ViewGroup container, ImageView icon, Station station) {
        boolean isClickable = station.address != null || (station.latitude != null && station.longitude != null);
        container.setClickable(isClickable);
        icon.setVisibility(isClickable ? VISIBLE : GONE);
    }

    /**
     * Setting an OnClickListener makes an Android view clickable, so updateAddressContainer must
     * run after the listeners are set, or every container would stay clickable.
     */
    public void bind(Station departureStop, Station arrivalStop, TrainSegment trainSegment, boolean displayHeader) {
        this.departureStop = departureStop;
        this.arrivalStop = arrivalStop;

        if (displayHeader) {
            Context context = getContext();
            brand.setImageResource(trainSegment.getCapacity());
            brand.setContentDescription(trainSegment.getBrandName(context));
            title.setText(trainSegment.getTrainDescription(context));
            header.setVisibility(VISIBLE);
        } else {
            header.setVisibility(GONE);
        }

        bindAddress(departureStop, departureAddress);
        bindAddress(arrivalStop, arrivalAddress);

        departureContainer.setOnClickListener(itemClickListener);
        arrivalContainer.setOnClickListener(itemClickListener);
        updateAddressContainer(departureContainer, departureIcon, this.departureStop);
        updateAddressContainer(arrivalContainer, arrivalIcon, this.arrivalStop);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        header = findViewById(R.id.segment_stop_header);
        brand = findViewById(R.id.segment_stop_brand);
        title = findViewById(R.id.segment_stop_title);
        departureAddress = findViewById(R.id.segment_stop_departure_address);
        arrivalAddress = findViewById(R.id.segment_stop_arrival_address);
        departureIcon = findViewById(R.id.segment_stop_departure_address_icon);
        arrivalIcon = findViewById(R.id.segment_stop_arrival_address_icon);
        departureContainer = findViewById(R.id.segment_stop_departure_address_container);
        arrivalContainer = findViewById(R.id.segment_stop_arrival_address_container);
    }

    /**
     * Relies on onFinishInflate having found all child views.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        header.setEnabled(enabled);
        brand.setEnabled(enabled);
        title.setEnabled(enabled);
        departureAddress.setEnabled(enabled);
        arrivalAddress.setEnabled(enabled);
        departureIcon.setEnabled(enabled);
        arrivalIcon.setEnabled(enabled);
        departureContainer.setEnabled(enabled);
        arrivalContainer.setEnabled(enabled);
    }

    public void setListener(StopListener listener) {
        this.listener = listener;
    }

    public interface StopListener {
        void onStopSelected(Station station);
    }
}
