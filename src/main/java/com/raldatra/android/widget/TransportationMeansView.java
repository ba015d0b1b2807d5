/*
 * Rebuilds a row of icons for the segments of a GroupedFolder: each segment becomes a train or
 * coach icon, arrows go between them, and a truncate view ends the row once maxVisibleCount
 * segments are shown. A folder that is null, has no segments or has any watercraft segment leaves
 * the row empty. Tint and the segment cap come from style attributes read once in the constructor.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.TransportType;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.util.CollectionUtils;

import java.util.List;

/**
 * This view shows the transportation means (train, coach, ...) to use for a train
 * ticket.
 */
public class TransportationMeansView extends LinearLayout {

    /**
     * Null when the attribute is missing or no attributes were given; icons then keep their own
     * colours.
     */
    private ColorStateList iconTint;
    /**
     * Defaults to 0, in which case a non-empty folder shows only the truncate view.
     */
    private int maxVisibleCount;

    public TransportationMeansView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both fields keep their defaults when attrs is null, since readStyleAttributes returns
        // early.
        readStyleAttributes(context, attrs, R.attr.transportationMeansStyle);
    }

    private View inflateLayout(LayoutInflater inflater, int layoutId) {
        // Inflated with this view for layout params but not attached; the caller adds it.
        final View layout = inflater.inflate(layoutId, this, false);

        applyIconTint(layout);
        return layout;
    }

    private View createMeansView(TrainSegment segment, LayoutInflater inflater) {
        switch (segment.transportationMean) {
            case TRAIN:
                return inflateLayout(inflater, R.layout.train_view);

            case COACH:
                return inflateLayout(inflater, R.layout.coach_view);

            default:
                // Only train and coach have icons; any other type throws.
                throw new IllegalStateException("Unsupported transport mean = " + segment.transportationMean);
        }
    }

    private void readStyleAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs == null) {
            return;
        }
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.TransportationMeansView, defStyle, 0);
            // Slot 0 is the tint and slot 1 the maximum segment count.
            iconTint = a.getColorStateList(0);
            maxVisibleCount = a.getInt(1, 0);
        } finally {
            if (a != null) a.recycle();
        }
    }

    private boolean containsWatercraft(final GroupedFolder folder) {
        for (TrainSegment segment : folder.segments) {
            if (segment != null && segment.transportationMean == TransportType.WATERCRAFT) {
                return true;
            }
        }

        return false;
    }

    private void applyIconTint(final View transportView) {
        if (iconTint != null) {
            ((ImageView) transportView.findViewById(R.id.imageView)).setColorFilter(iconTint.getDefaultColor());
        }
    }

    public void setTransportationMeans(GroupedFolder folder) {
        // Cleared first so every early return below leaves an empty row.
        removeAllViews();

        if (folder == null || CollectionUtils.isEmpty(folder.segments)) {
            return;
        }

        if (containsWatercraft(folder)) {
            // skip displaying watercraft
            return;
        }

        final List<TrainSegment> segments = folder.segments;
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < segments.size(); i++) {
            // Example with 3 segments and a maximum of 2: train, arrow, coach, then the truncate
            // view, and the loop stops.
            if (i >= maxVisibleCount) {
                addView(inflateLayout(inflater, R.layout.truncate_view));
                break;
            }

            TrainSegment segment = segments.get(i);

            // An arrow precedes every icon except the first, so arrows only sit between segments.
            if (i != 0) {
                addView(inflateLayout(inflater, R.layout.right_arrow_view));
            }

            addView(createMeansView(segment, inflater));
        }
    }
}
