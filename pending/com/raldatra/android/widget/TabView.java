/*
 * Tab view with an optional icon and an optional text label, inflated from a merge layout into
 * this LinearLayout. A null icon or empty text hides that child with GONE. Each time the label's
 * visibility or the content description changes, the long-click listener is recomputed, so only a
 * tab whose label is hidden and that has a description gets the long-click handler.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;

public class TabView extends LinearLayout {

    private TextView labelView;
    private ImageView iconView;

    private OnLongClickListener longClickListener = new TabLongClickListener(this);

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        // Uses the theme's action bar tab style as the default style for tabs built from XML.
        this(context, attrs, android.R.attr.actionBarTabStyle);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.tab_view_merge, this);

        iconView = (ImageView) findViewById(R.id.image);
        labelView = (TextView) findViewById(R.id.text);
    }

    public void setIcon(int resId) {
        setIcon(getContext().getResources().getDrawable(resId));
    }

    /**
     * A null drawable hides the icon with GONE so it takes no space; the old image stays set on
     * the hidden view.
     */
    public void setIcon(Drawable icon) {
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public void setText(int resId) {
        setText(getContext().getString(resId));
    }

    public void setText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            if (labelView != null) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(text);
            }
        } else {
            if (labelView != null) {
                labelView.setVisibility(View.GONE);
            }
        }
        updateLongClickListener();
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        super.setContentDescription(contentDescription);
        updateLongClickListener();
    }

    // The long-click hint is only needed when the label is hidden and a description exists
    private void updateLongClickListener() {
        // A missing label view counts as hidden, the same as one that is GONE.
        boolean needListener = !(labelView != null && labelView.getVisibility() != GONE) && !TextUtils.isEmpty(getContentDescription());
        if (needListener) {
            setOnLongClickListener(longClickListener);
        } else {
            // Setting a listener makes the view long-clickable, but clearing it does not undo
            // that, so long-clicking is turned off explicitly.
            setOnLongClickListener(null);
            setLongClickable(false);
        }
    }

}
