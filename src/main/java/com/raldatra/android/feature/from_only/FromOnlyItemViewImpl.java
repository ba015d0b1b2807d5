/*
 * Fills the views of one departure row. The constructor looks up every child view and routes the
 * button's click to whichever listener setListener has installed. The text setters skip null or
 * empty input and leave the previous text in place, so a reused RecyclerView row keeps the old
 * value when a new item lacks one. setRealTime sets the real-time text and colour together and
 * switches the cancel view to match.
 */
package com.raldatra.android.feature.from_only;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.feature.realtime.RealTimeFlag;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.Locale;

public class FromOnlyItemViewImpl implements FromOnlyItemView {

    Context context;

    private TextView scheduledTimeView, realTimeView, destinationView, platformView, carrierNumberView, cancelView;

    private ImageView logoView;

    FromOnlyItemActions listener;

    /**
     * The listener is read at click time, so setListener must run before the first click;
     * FromOnlyAdapter calls it right after construction.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onTrackJourneyClicked();
        }
    };

    private Button progressButton;

    public FromOnlyItemViewImpl(Context context, View view) {
        this.context = context;
        this.scheduledTimeView = view.findViewById(R.id.departure_scheduled_time);
        this.realTimeView = view.findViewById(R.id.departure_real_time);
        this.destinationView = view.findViewById(R.id.arrival_station);
        this.platformView = view.findViewById(R.id.departure_platform);
        this.carrierNumberView = view.findViewById(R.id.carrier_number);
        this.cancelView = view.findViewById(R.id.cancel);
        this.logoView = view.findViewById(R.id.carrier_logo);
        this.progressButton = view.findViewById(R.id.view_progress);
        progressButton.setOnClickListener(clickListener);
    }

    private String formatTime(ZonedInstant zonedInstant) {
        // Every displayed time, scheduled or real, goes through this single hour-minute formatter.
        return DateFormatter.formatHourMinuteAt(context, zonedInstant);
    }

    @Override
    public void setPlatform(String platform) {
        if (!TextUtils.isEmpty(platform)) {
            platformView.setText(PlaceholderText
                    .fromResource(context, R.string.ui_search_results_platform)
                    .put("platform", platform)
                    .format());
        }
    }

    @Override
    public void setDestination(String destination) {
        if (!TextUtils.isEmpty(destination)) {
            destinationView.setText(PlaceholderText
                    .fromResource(context, R.string.ui_fromOnly_trainTo)
                    .put("destination", destination)
                    .format());
        }
    }

    @Override
    public void setListener(FromOnlyItemActions listener) {
        this.listener = listener;
    }

    @Override
    public void setOperatorLogo(String serviceOperator) {
        if (!TextUtils.isEmpty(serviceOperator)) {
            // Uppercasing with Locale.ROOT keeps the carrier name independent of the device locale
            // before it is converted to a Carrier value.
            Drawable drawable = ContextCompat.getDrawable(context, Carrier.getOutlinedIconRes(Carrier.valueOf(serviceOperator.toUpperCase(Locale.ROOT))));
            logoView.setImageDrawable(drawable);
        }
    }

    @Override
    public void setScheduledTime(ZonedInstant scheduledDepartureTime) {
        if (scheduledDepartureTime != null) {
            scheduledTimeView.setText(formatTime(scheduledDepartureTime));
        }
    }

    /**
     * DELAYED shows the real time in red and ON_TIME shows the on-time label. Both hide the cancel
     * view. CANCELLED shows the cancel view and clears the real-time text.
     */
    @Override
    public void setRealTime(ZonedInstant realDepartureTime, RealTimeFlag realTimeFlag) {
        switch (realTimeFlag) {
            case DELAYED:
                realTimeView.setText(formatTime(realDepartureTime));
                // DELAYED shows the formatted real time in the red text colour, while ON_TIME uses
                // the storm colour for its label.
                realTimeView.setTextColor(ContextCompat.getColor(context, R.color.tl_text_red));
                break;
            case ON_TIME:
                realTimeView.setText(context.getString(R.string.ui_search_results_onTime));
                realTimeView.setTextColor(ContextCompat.getColor(context, R.color.tl_storm));
                break;
            case CANCELLED:
                realTimeView.setText(null);
                cancelView.setVisibility(View.VISIBLE);
                // Returns instead of breaking, so the final line that hides the cancel view is
                // skipped for cancelled rows.
                return;
        }
        cancelView.setVisibility(View.GONE);
    }
}
