/*
 * A LinearLayout that finds a TextView with id text and an ImageView with id arrow once inflated,
 * and limits the text to maxLineCount lines while collapsed or to Integer.MAX_VALUE while expanded
 * or always expanded. updateArrow shows the arrow and makes the layout clickable only when the
 * text's layout has more lines than the limit and the view is not always expanded. The views are
 * null until onFinishInflate runs, so the setters, the text accessors and setEnabled must not be
 * called earlier.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;

public class ExpandableTextView extends LinearLayout {

    private TextView text;
    private ImageView arrow;
    private boolean alwaysExpanded;

    private int maxLineCount = 3;
    boolean expanded;

    final Runnable expandRunnable = new ExpandRunnable(this);


    // region Constructors

    private final View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener(this);
    private final View.OnClickListener clickListener = new ClickListener(this);

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // endregion


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(clickListener);

        text = (TextView) findViewById(R.id.text);
        text.addOnLayoutChangeListener(layoutChangeListener);

        arrow = (ImageView) findViewById(R.id.arrow);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        arrow.setEnabled(enabled);
        text.setEnabled(enabled);
    }


    // region Accessors

    public TextView getTextView() {
        return text;
    }

    public void setText(CharSequence textToSet) {
        text.setText(textToSet);
    }

    public void setText(int resId) {
        text.setText(resId);
    }

    public void setMaxLineCount(int count) {
        maxLineCount = count;

        // While expanded, the new limit is only stored and takes effect when the view collapses
        // again.
        if (!expanded) {
            text.setMaxLines(maxLineCount);
        }
    }

    public void setExpanded(boolean expanded) {
        // Does nothing when the state is unchanged or the view is always expanded; collapsing is
        // always allowed, but expanding only when the text has more lines than the limit.
        if (this.expanded != expanded && !alwaysExpanded && canExpand()) {
            this.expanded = expanded;
            text.setMaxLines(expanded ? Integer.MAX_VALUE : maxLineCount);
        }
    }

    public void setIsAlwaysExpanded(boolean alwaysExpanded) {
        this.alwaysExpanded = alwaysExpanded;
        // Unlike setExpanded, this applies the line limit at once and leaves the expanded flag
        // untouched, so turning it off restores maxLineCount only when not expanded.
        text.setMaxLines(expanded || alwaysExpanded ? Integer.MAX_VALUE : maxLineCount);
    }

    // endregion


    // region Logic

    final void updateArrow() {
        // When the text fits or is always expanded, the arrow is hidden and clicks are turned off
        // so the layout does not react to taps.
        if (isTextTruncated() && !alwaysExpanded) {
            if (expanded) {
                arrow.setImageResource(R.drawable.ic_arrow_collapse);
            } else {
                arrow.setImageResource(R.drawable.ic_arrow_expand);
            }
            arrow.setVisibility(VISIBLE);
            setClickable(true);
        } else {
            arrow.setVisibility(GONE);
            setClickable(false);
        }
    }

    private boolean isTextTruncated() {
        Layout layout = text.getLayout();
        // The layout is null before the text has been laid out, so the text counts as not
        // truncated until then.
        return layout != null && layout.getLineCount() > maxLineCount;
    }

    private boolean canExpand() {
        // True when expanded, or when collapsed with more lines than the limit.
        return !expanded && isTextTruncated() || expanded;
    }

    // endregion

}
