/*
 * Android view for the change row. The constructor looks up the station label and duration text
 * views in the item view once. Each setter then writes straight to one of them, or, for dimming,
 * to the whole row.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_change;

import android.view.View;
import android.widget.TextView;

import com.raldatra.android.R;

public class SegmentChangeAtViewHolder implements SegmentChangeAtView {

    private View itemView;
    private TextView stationText;
    private TextView durationText;

    public SegmentChangeAtViewHolder(final View itemView) {
        this.itemView = itemView;
        // findViewById returns null when the layout lacks this id, and the setters would then
        // fail.
        this.stationText = (TextView) this.itemView.findViewById(R.id.journey_details_change_at_station);
        this.durationText = (TextView) this.itemView.findViewById(R.id.journey_details_change_at_duration);
    }

    @Override
    public void setDimmed(boolean dimmed) {
        // Dims the whole row, label and duration together, to half opacity, or shows it opaque.
        itemView.setAlpha(dimmed ? 0.5f : 1f);
    }

    @Override
    public void setDurationText(final String duration) {
        durationText.setText(duration);
    }

    @Override
    public void setLabelColor(final int color) {
        // Only the station label takes this colour; the duration text keeps its own.
        stationText.setTextColor(color);
    }

    @Override
    public void setDurationVisible(final boolean visible) {
        // GONE, unlike INVISIBLE, takes the duration out of layout, so it leaves no empty space.
        durationText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLabelText(final String label) {
        stationText.setText(label);
    }
}
