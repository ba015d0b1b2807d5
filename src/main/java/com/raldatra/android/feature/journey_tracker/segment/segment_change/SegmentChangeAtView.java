/*
 * Display operations of a change row: label text and colour, duration text and visibility,
 * dimming.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_change;

public interface SegmentChangeAtView {

    void setDimmed(boolean dimmed);

    void setDurationText(String duration);

    void setLabelColor(int color);

    void setDurationVisible(boolean visible);

    void setLabelText(String label);

}
