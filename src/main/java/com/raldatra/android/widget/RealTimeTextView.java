/*
 * A text view that shows live timing for a trip. setDelayText shows caller text in red.
 * setRealTime derives text and color from a RealTimeInfo: a formatted hour and minute when delayed
 * with a known time, an on-time string when on time, and a red or secondary color depending on
 * whether the delayed time is still ahead. Both setters make the view visible. A styled flag can
 * stop the measured width from decreasing, so the text does not jitter as it changes.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.feature.realtime.RealTimeFlag;
import com.raldatra.android.feature.realtime.RealTimeInfo;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.date.ZonedInstant;

public class RealTimeTextView extends AppCompatTextView {
    private boolean shouldNotShrink;
    private int previousWidth;

    public RealTimeTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RealTimeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.RealTimeTextView, defStyle, 0);
            // Attribute index 0 turns the no-shrink mode on; it defaults to off.
            setShouldNotShrink(a.getBoolean(0, false));
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    @NonNull
    private String formatTime(@NonNull final ZonedInstant time) {
        return DateFormatter.formatHourMinuteAt(getContext(), time);
    }

    @Nullable
    private String getRealTimeText(@NonNull final RealTimeInfo info) {
        // A DELAYED flag with a known realTime gives the formatted time, and ON_TIME gives the
        // on-time string. Any other combination returns null, which clears the text even though
        // setRealTime still makes the view visible.
        RealTimeFlag flag = info.flag;
        if (flag == RealTimeFlag.DELAYED && info.realTime != null) {
            return formatTime(info.realTime);
        } else if (flag == RealTimeFlag.ON_TIME) {
            return getContext().getString(R.string.ui_search_results_onTime);
        }

        return null;
    }

    @ColorInt
    private int getRealTimeColor(@NonNull final RealTimeInfo info) {
        int colorRes;
        RealTimeFlag flag = info.flag;
        // Red is used only for a delay whose real time is still in the future. A delay whose time
        // has already passed falls back to the secondary color.
        if (flag == RealTimeFlag.DELAYED && info.realTime != null && info.realTime.isInFuture()) {
            colorRes = R.color.tl_text_red;
        } else {
            colorRes = R.color.text_secondary;
        }

        return ContextCompat.getColor(getContext(), colorRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Reports the previous width when the new one is smaller. previousWidth then stores the
        // raw measured width, not the width reported. For example, widths of 120, 100 and 90 are
        // reported as 120, 120 and 100, so the reported width can still step down over several
        // passes.
        if (shouldNotShrink && width < previousWidth) {
            setMeasuredDimension(previousWidth, getMeasuredHeight());
        }

        previousWidth = width;
    }

    public void setDelayText(@NonNull final String text) {
        setText(text);
        setTextColor(ContextCompat.getColor(getContext(), R.color.tl_text_red));

        // Making the view visible lets callers reuse a view that was hidden earlier.
        setVisibility(View.VISIBLE);
    }

    public void setRealTime(@NonNull final RealTimeInfo info) {
        setText(getRealTimeText(info));
        setTextColor(getRealTimeColor(info));

        setVisibility(View.VISIBLE);
    }

    public void setShouldNotShrink(final boolean value) {
        shouldNotShrink = value;
    }
}
