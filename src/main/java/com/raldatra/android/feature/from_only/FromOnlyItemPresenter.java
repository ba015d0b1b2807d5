/*
 * Presenter for one departure row. bind stores the model and pushes its fields into the
 * FromOnlyItemView. onTrackJourneyClicked builds JourneyTrackerData from the stored item and
 * starts the journey tracker for a result with request code 1, which FromOnlyActivity checks for.
 * A click therefore needs a bound item, and the context must be an Activity.
 */
package com.raldatra.android.feature.from_only;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.raldatra.android.feature.from_only.model.FromOnlyItemModel;
import com.raldatra.android.feature.journey_tracker.JourneyTrackerActivity;
import com.raldatra.android.feature.journey_tracker.mapper.JourneyTrackerData;
import com.raldatra.android.feature.realtime.RealTimeFlag;
import com.raldatra.android.util.date.ZonedInstant;

public class FromOnlyItemPresenter implements FromOnlyItemActions {

    private final FromOnlyItemView view;

    private Context context;

    FromOnlyItemModel item;

    /**
     * Receives whatever the creator passes; FromOnlyAdapter passes its station name. It becomes
     * the third JourneyTrackerData argument.
     */
    String stationId;

    public FromOnlyItemPresenter(Context context, @NonNull FromOnlyItemView view, String stationId) {
        this.context = context;
        this.view = view;
        this.stationId = stationId;
    }

    private void bindView() {
        view.setPlatform(item.platform);
        view.setScheduledTime(item.scheduledTime);
        view.setOperatorLogo(item.serviceOperator);
        // Without a real-time value, only a cancelled item (which never has one) sets the row's
        // real-time state.
        if (item.realTime != null || item.isCancelled()) {
            // item.flag must be the exact name of a RealTimeFlag constant, because valueOf fails
            // on any other string. A constant other than these three leaves the real-time views
            // untouched.
            switch (RealTimeFlag.valueOf(item.flag)) {
                case DELAYED:
                    view.setRealTime(item.realTime, RealTimeFlag.DELAYED);
                    break;
                case ON_TIME:
                    view.setRealTime(item.realTime, RealTimeFlag.ON_TIME);
                    break;
                case CANCELLED:
                    // A cancelled row passes no time at all.
                    view.setRealTime(null, RealTimeFlag.CANCELLED);
                    break;
            }
        }
        if (item.destinations != null && !item.destinations.isEmpty()) {
            // The row shows the last destination, while onTrackJourneyClicked uses the first. For
            // destinations [A, B, C], the row reads C and the tracker goes to A.
            view.setDestination(item.destinations.get(item.destinations.size() - 1).location);
        }
    }

    @Override
    public void bind(@NonNull FromOnlyItemModel item) {
        this.item = item;
        bindView();
    }

    @Override
    public void onTrackJourneyClicked() {
        // An item with no destinations ignores the click.
        if (item.destinations != null && !item.destinations.isEmpty()) {
            ZonedInstant scheduledTime = item.scheduledTime;
            String departureId = item.stationId;
            String arrivalId = item.destinations.get(0).stationId;
            String arrivalLabel = item.destinations.get(0).location;
            String journeyId = item.serviceIdentifier;
            String operator = item.serviceOperator;
            // An empty service name falls back to the operator; for example, name "" and operator
            // "sncf" give the label "sncf".
            String  serviceLabel = TextUtils.isEmpty(item.serviceName) ? item.serviceOperator : item.serviceName;
            JourneyTrackerData journeyData = new JourneyTrackerData(scheduledTime, departureId, stationId,
                    arrivalId, arrivalLabel, journeyId, operator, serviceLabel);
            ((Activity) context).startActivityForResult(JourneyTrackerActivity.createIntentFromLiveDepartures(context, null, journeyData, true), 1);
        }
    }
}
