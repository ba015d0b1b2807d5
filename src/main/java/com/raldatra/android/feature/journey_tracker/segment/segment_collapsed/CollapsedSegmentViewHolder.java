/*
 * Holds the widgets of one collapsed-leg row, found once in the constructor, and implements
 * CollapsedSegmentView by writing text, colors, images and visibility onto them. Each setter
 * touches exactly one widget, as its body shows, which can differ from what its name suggests. The
 * two station text views carry a TextWatcher that shrinks their font in 1dp steps, not below 14dp,
 * after each text change once they have been measured. The cancelled state dims the whole row
 * through its alpha.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_collapsed;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatra.android.R;

public class CollapsedSegmentViewHolder implements CollapsedSegmentView {

    private final View rootView;

    private TextView departureTimeView, departureStationView, departureStatusView, serviceNumberView, originPlatformView,
            durationAndStopsView, arrivalTimeView, arrivalStatusView, arrivalStationView, destinationPlatformView;

    private View trainPositionView, trainHaloView;
    private ImageView originStationIcon, connectionStationIcon, destinationStationIcon, serviceProviderIconView;
    /**
     * Both sizes are in pixels for the current density. For example, at density 2 the step is 2px
     * and the minimum is 28px.
     */
    private float textSizeStep;
    private float minTextSize;

    public CollapsedSegmentViewHolder(View rootView) {
        this.rootView = rootView;

        // Widgets must be resolved before any setter runs, since every setter dereferences them.
        bindViews();
    }

    private void bindViews() {
        departureTimeView = (TextView) rootView.findViewById(R.id.departure_time);
        departureStationView = (TextView) rootView.findViewById(R.id.departure_station);
        departureStatusView = (TextView) rootView.findViewById(R.id.departure_status);
        serviceNumberView = (TextView) rootView.findViewById(R.id.service_number);
        originPlatformView = (TextView) rootView.findViewById(R.id.origin_platform_number);
        durationAndStopsView = (TextView) rootView.findViewById(R.id.duration_and_stops);
        arrivalTimeView = (TextView) rootView.findViewById(R.id.arrival_time);
        arrivalStatusView = (TextView) rootView.findViewById(R.id.arrival_status);
        arrivalStationView = (TextView) rootView.findViewById(R.id.arrival_station);
        destinationPlatformView = (TextView) rootView.findViewById(R.id.destination_platform_number);
        trainPositionView = rootView.findViewById(R.id.journey_leg_train_position_travelling);
        trainHaloView = rootView.findViewById(R.id.journey_leg_train_position_travelling_halo);

        originStationIcon = (ImageView) rootView.findViewById(R.id.origin_station_drawable);
        connectionStationIcon = (ImageView) rootView.findViewById(R.id.connection_station_drawable);
        destinationStationIcon = (ImageView) rootView.findViewById(R.id.destination_station_drawable);

        serviceProviderIconView = (ImageView) rootView.findViewById(R.id.service_provider_icon);

        final DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();

        // applyDimension converts dp to pixels so the shrink steps compare directly with
        // getTextSize, which is in pixels.
        textSizeStep = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, metrics);

        // listening to text change to re-shrink
        departureStationView.addTextChangedListener(new AutoSizeTextWatcher(departureStationView, this));
        arrivalStationView.addTextChangedListener(new AutoSizeTextWatcher(arrivalStationView, this));
    }

    /**
     * Static nested class with an explicit owner reference; it only forwards afterTextChanged to
     * shrinkTextToFit.
     */
    private static class AutoSizeTextWatcher implements TextWatcher {
        private final TextView textView;
        private final CollapsedSegmentViewHolder owner;

        public AutoSizeTextWatcher(TextView textView, CollapsedSegmentViewHolder owner) {
            this.textView = textView;
            this.owner = owner;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields are set in the constructor; the check simply skips the shrink if either
            // is null.
            if (owner != null && textView != null) {
                owner.shrinkTextToFit(textView);
            }
        }
    }

    /**
     * Lowers the text size until the text's measured width is below the view width or the next
     * step would fall under minTextSize. Example: view 300px, text 340px at 40px, step 2px,
     * minimum 28px. The loop tries 38, 36 and so on, remeasuring after each, and stops at the
     * first size where the width drops below 300, or when it reaches 28.
     */
    private void shrinkTextToFit(TextView updated) {

        // the view has not been measured yet
        if (updated.getMeasuredWidth() == 0) {
            return;
        }

        // get the current text and measure its width
        String text = updated.getText().toString();
        // Measures with the paint's current size, so an earlier shrink is already applied.
        float textWidth = updated.getPaint().measureText(text);

        final float maxWidth = updated.getMeasuredWidth();

        // eventually shrinks the text if it's too long
        if (textWidth > maxWidth) {
            // get the size from the view text size
            float textSize = updated.getTextSize();
            // decrease it while it does not fit, down to the minimum size
            while ((textSize -= textSizeStep) >= minTextSize && textWidth >= maxWidth) {
                updated.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textWidth = updated.getPaint().measureText(text);
            }
        }
    }

    @Override
    public void setOriginStation(String stationName) {
        if (stationName != null) {
            // The string is parsed as HTML, so markup in the duration/stops label renders as
            // styled text. A null leaves the previous text in place.
            durationAndStopsView.setText(Html.fromHtml(stationName));
        }
    }

    @Override
    public void setOriginStationDrawable(int resResource) {
        // The int is applied as a text color value, not a resource id; the binder passes a color
        // already resolved by ColorResolver.
        arrivalStatusView.setTextColor(resResource);
    }

    @Override
    public void setDestinationStation(String destinationStation) {
        arrivalStationView.setText(destinationStation);
    }

    @Override
    public void setDestinationScheduledTime(String destinationScheduledTime) {
        departureStationView.setText(destinationScheduledTime);
    }

    @Override
    public void setDeparturePlatform(String departurePlatform) {
        departureTimeView.setText(departurePlatform);
    }

    @Override
    public void setArrivalStatus(String arrivalStatus) {
        originPlatformView.setText(arrivalStatus);
    }

    @Override
    public void setServiceProviderIcon(int destinationStationDrawable) {
        originStationIcon.setImageResource(destinationStationDrawable);
    }

    @Override
    public void setDestinationPlatform(String destinationPlatform) {
        arrivalStatusView.setText(destinationPlatform);
    }

    @Override
    public void setDepartureScheduledTime(String departureScheduledTime) {
        destinationPlatformView.setText(departureScheduledTime);
    }

    @Override
    public void setServiceNumber(String time) {
        arrivalTimeView.setText(time);
    }

    @Override
    public void setArrivalStatusColor(int stationsConnectionDrawable) {
        serviceProviderIconView.setImageResource(stationsConnectionDrawable);
    }

    @Override
    public void setArrivalStatusVisible(boolean platformVisible) {
        // GONE removes the platform text from layout, letting neighbours move in when there is no
        // platform.
        destinationPlatformView.setVisibility(platformVisible
                ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // Half opacity dims the whole row, children included; a leg that is not cancelled is opaque.
        rootView.setAlpha(cancelled ? 0.5f : 1f);
    }

    @Override
    public void setTrainIconVisible(boolean show) {
        originPlatformView.setVisibility(show
                ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public void setDestinationStationDrawable(int stationsConnectionDrawable) {
        connectionStationIcon.setImageResource(stationsConnectionDrawable);
    }

    @Override
    public void setStationsConnectionDrawable(int destinationStationDrawable) {
        destinationStationIcon.setImageResource(destinationStationDrawable);
    }

    @Override
    public void setDepartureStatus(String departureStatus) {
        serviceNumberView.setText(departureStatus);
    }

    @Override
    public void setDepartureStatusVisible(boolean departureStatusVisible) {
        // INVISIBLE keeps the status text's space, so the row layout does not shift when a status
        // appears.
        arrivalStatusView.setVisibility(departureStatusVisible
                ? View.VISIBLE
                : View.INVISIBLE);
    }

    @Override
    public void setDepartureStatusColor(int segmentStatusColor) {
        departureStatusView.setTextColor(segmentStatusColor);
    }

    @Override
    public void setServiceVisible(boolean serviceVisible) {
        // Every call with true loads and starts a new halo animation. A false value only hides the
        // position view.
        if (serviceVisible) {
            trainPositionView.setVisibility(View.VISIBLE);
            final Animation trainHaloAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.grow_shrink_animation);
            trainHaloView.startAnimation(trainHaloAnimation);
        } else {
            trainPositionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCancelledVisible(boolean show) {
        // Also INVISIBLE rather than GONE, preserving the space of the text set by setSegmentInfo.
        departureStatusView.setVisibility(show
                ? View.VISIBLE
                : View.INVISIBLE);
    }

    @Override
    public void setSegmentInfo(String time) {
        departureStatusView.setText(time);
    }
}
