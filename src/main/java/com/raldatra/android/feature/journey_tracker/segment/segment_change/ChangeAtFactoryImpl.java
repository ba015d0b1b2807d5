/*
 * Builds and refreshes the change-at row shown between journey segments. buildChangeAt works from
 * domain legs and scheduled times: it labels the change with leg i's destination station and adds
 * a waiting time only when leg i and the next leg are both trains. updateChangeAt works later on
 * segment models and best-known times, and rewrites the earlier segment's existing changeAt. A
 * real gap gives the station label and waiting time; no gap gives a warning label in another
 * colour.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_change;

import com.raldatra.android.R;
import com.raldatra.android.feature.journey_tracker.domain.JourneyLegDomain;
import com.raldatra.android.feature.journey_tracker.segment.JourneySegmentModel;
import com.raldatra.android.http.model.TransportType;
import com.raldatra.android.util.color_resource.ColorResolver;
import com.raldatra.android.util.date.DateFormatter;
import com.raldatra.android.util.string_resource.StringResolver;

import java.util.Collections;
import java.util.List;

public class ChangeAtFactoryImpl implements ChangeAtFactory {

    private final StringResolver stringResources;
    private final ColorResolver colorResources;
    private final DateFormatter dateFormatter;

    public ChangeAtFactoryImpl(final StringResolver stringResources,
                               final ColorResolver colorResources,
                               final DateFormatter dateFormatter) {
        this.stringResources = stringResources;
        this.colorResources = colorResources;
        this.dateFormatter = dateFormatter;
    }

    /**
     * Short-circuit order matters: leg i is read first, so i must be a valid index, and the size
     * check guards the read of leg i + 1, so a last leg is never a change.
     */
    private boolean isTrainChange(final List<JourneyLegDomain> legs, final int i) {
        return isTrainLeg(legs.get(i)) && i + 1 < legs.size() && isTrainLeg(legs.get(i + 1));
    }

    /**
     * Next leg's scheduled departure minus leg i's scheduled arrival; only reached after
     * isTrainChange, which ensures leg i + 1 exists.
     */
    private long durationToNextLeg(final List<JourneyLegDomain> legs, final int i) {
        return legs.get(i + 1).origin.scheduledTime.minus(legs.get(i).destination.scheduledTime);
    }

    private boolean isTrainLeg(final JourneyLegDomain leg) {
        return leg.transportationMean == TransportType.TRAIN;
    }

    /**
     * Same test as isTrainChange but on segment flags; an index at or past the last element
     * returns false before any element is read.
     */
    private boolean isTrainLegPair(final List<JourneySegmentModel> segmentModels, final int index) {
        return index + 1 < segmentModels.size() && segmentModels.get(index).isTrainLeg
                && segmentModels.get(index + 1).isTrainLeg;
    }

    @Override
    public SegmentChangeAtModel buildChangeAt(final List<JourneyLegDomain> legs, final int i) {
        final SegmentChangeAtModel changeAtModel = new SegmentChangeAtModel();
        final String formatString = stringResources.formatString(R.string.ui_journeyTracker_segment_changeAt,
                Collections.singletonMap("stationName", legs.get(i).destination.stationName));
        changeAtModel.changeAtLabel = formatString;
        changeAtModel.changeAtLabelColor = colorResources.getColor(R.color.tl_slate);
        if (isTrainChange(legs, i)) {
            final long durationMillis = durationToNextLeg(legs, i);
            // Equal scheduled arrival and departure give zero, so duration stays null and no
            // waiting time is shown; any other difference, negative included, is formatted.
            changeAtModel.duration = durationMillis != 0 ? dateFormatter.formatTime((int) durationMillis) : null;
        }
        return changeAtModel;
    }

    @Override
    public void updateChangeAt(final List<JourneySegmentModel> segmentModels, final int index) {
        // Non-train pairs and the last segment are left as they are; past this point the earlier
        // segment's changeAt must already be non-null.
        if (!isTrainLegPair(segmentModels, index)) {
            return;
        }

        final JourneySegmentModel previousSegmentModel = segmentModels.get(index);
        final JourneySegmentModel nextSegmentModel = segmentModels.get(index + 1);

        previousSegmentModel.changeAt.isCancelled = previousSegmentModel.cancellationNotice != null;

        // Strict comparison: equal arrival and departure times fall into the else branch and show
        // the no-transfer-time label.
        if (previousSegmentModel.getBestArrivalTime().isBefore(nextSegmentModel.getBestDepartureTime())) {
            final String changeAt = stringResources.formatString(R.string.ui_journeyTracker_segment_changeAt,
                    Collections.singletonMap("stationName", previousSegmentModel.collapsedLeg.destinationStation));
            previousSegmentModel.changeAt.changeAtLabel = changeAt;

            final long transferDurationMillis = nextSegmentModel.getBestDepartureTime()
                    .minus(previousSegmentModel.getBestArrivalTime());
            // A cancelled earlier segment keeps its station label but shows no waiting time.
            final String duration = previousSegmentModel.cancellationNotice != null
                    ? null : dateFormatter.formatTime(transferDurationMillis);
            previousSegmentModel.changeAt.duration = duration;
            previousSegmentModel.changeAt.changeAtLabelColor = colorResources.getColor(R.color.tl_slate);
        } else {
            // the next train leaves before this one arrives
            final String notTransferTime = stringResources.getString(R.string.ui_journeyTracker_segment_notTransferTime);
            previousSegmentModel.changeAt.changeAtLabel = notTransferTime;
            previousSegmentModel.changeAt.changeAtLabelColor = colorResources.getColor(R.color.tl_coral);
            previousSegmentModel.changeAt.duration = null;
        }
    }

}
