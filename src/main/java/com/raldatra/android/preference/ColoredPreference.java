/*
 * Preference whose title and summary text colors can be overridden. onCreateView records each
 * inflated TextView's own colors, both in a field and as a view tag keyed by that view's id.
 * onBindView then applies the override if set, else the recorded default, else the tagged color.
 * Setting the summary color to null returns the summary to its default color on the next bind.
 */
package com.raldatra.android.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.R;

/**
 * A {@link Preference} with a colored summary.
 *
 * @see com.raldatra.android.preference.Preference
 */
public class ColoredPreference extends Preference {

    /**
     * Null means no override; a change only shows after the row is bound again.
     */
    private ColorStateList summaryColor;
    private ColorStateList titleColor;
    
    /**
     * Hold the colors of the most recently created view, shared by all views this preference
     * inflates.
     */
    private ColorStateList defaultSummaryColor;
    private ColorStateList defaultTitleColor;

    public ColoredPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View v) {
        super.onBindView(v);

        final TextView title = (TextView) v.findViewById(R.id.title);
        if (title != null) {
            ColorStateList color = titleColor == null
                    ? defaultTitleColor
                    : titleColor;
            if (color == null) {
                // Falls back to the color saved on this particular view when it was created.
                color = (ColorStateList) title.getTag(R.id.title);
            }
            if (color != null) {
                title.setTextColor(color);
            }
        }
        
        final TextView summary = (TextView) v.findViewById(R.id.summary);
        if (summary != null) {
            ColorStateList color = summaryColor == null
                    ? defaultSummaryColor
                    : summaryColor;
            if (color == null) {
                color = (ColorStateList) summary.getTag(R.id.summary);
            }
            if (color != null) {
                summary.setTextColor(color);
            }
        }
    }

    @Override
    protected View onCreateView(Context context, ViewGroup parent) {
        final View v = super.onCreateView(context, parent);

        final TextView title = (TextView) v.findViewById(R.id.title);
        if (title != null) {
            defaultTitleColor = title.getTextColors();
            // The tag lets a recycled view get back its layout color after an override is cleared.
            title.setTag(R.id.title, defaultTitleColor);
        }

        final TextView summary = (TextView) v.findViewById(R.id.summary);
        if (summary != null) {
            defaultSummaryColor = summary.getTextColors();
            summary.setTag(R.id.summary, defaultSummaryColor);
        }

        return v;
    }

    public void setSummaryColor(int color) {
        setSummaryColor(ColorStateList.valueOf(color));
    }

    public void setSummaryColor(ColorStateList color) {
        summaryColor = color;
    }
}
