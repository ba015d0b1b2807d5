package com.raldatra.android.feature.journey_tracker.segment.segment_change;

import com.raldatra.android.lang.StringUtils;

public class SegmentChangeAtViewBinder implements SegmentChangeAtBinder {

    final SegmentChangeAtView view;

    public SegmentChangeAtViewBinder(final SegmentChangeAtView view) {
        this.view = view;
    }

    @Override
    public void bind(final SegmentChangeAtModel data) {
        // A null model leaves the view as it was.
        if (data == null) {
            return;
        }

        view.setLabelText(data.changeAtLabel);

        // Both null and empty durations hide the duration text; its text is only set when shown.
        final boolean isDurationVisible = !StringUtils.isEmpty(data.duration);
        view.setDurationVisible(isDurationVisible);
        if (isDurationVisible) {
            view.setDurationText(data.duration);
        }

        view.setLabelColor(data.changeAtLabelColor);

        // Set on every bind, so a view bound again to a change that is no longer cancelled is
        // opaque.
        view.setDimmed(data.isCancelled);
    }

}
