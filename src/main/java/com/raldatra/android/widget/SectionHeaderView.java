/*
 * A horizontal header row inflated from a layout that supplies a TextView with id header, plus an
 * optional indicator view appended at the end and an optional divider drawable along the bottom.
 * onMeasure adds the divider height to the children's height, onLayout sets the divider bounds
 * across the bottom, and dispatchDraw paints it after the children. The constructor sets text,
 * divider and divider height from styled attributes; the setters then request a relayout.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;

public class SectionHeaderView extends LinearLayout {
    public static SectionHeaderView create(Context context) {
        return new SectionHeaderView(context);
    }

    /**
     * Found by id in the inflated layout and hidden when the text is empty.
     */
    private final TextView headerTextView;
    private View headerIndicatorView;
    private Drawable sectionDivider;
    /**
     * Pixel height, never negative; 0 stops the divider from being measured or drawn.
     */
    private int sectionDividerHeight;

    public SectionHeaderView(Context context) {
        this(context, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        final Drawable sectionDivider = this.sectionDivider;
        if (sectionDividerHeight > 0 && sectionDivider != null) {
            if (sectionDivider instanceof ColorDrawable) {
                // Keep the color fill within the divider bounds
                canvas.clipRect(sectionDivider.getBounds());
            }
            sectionDivider.draw(canvas);
        }
    }

    public View getHeaderIndicatorView() {
        return headerIndicatorView;
    }

    public TextView getHeaderView() {
        return headerTextView;
    }

    public Drawable getSectionDivider() {
        return sectionDivider;
    }

    public int getSectionDividerHeight() {
        return sectionDividerHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (sectionDivider != null && sectionDividerHeight > 0) {
            final int height = b - t;
            // Bounds are set here, before drawing, under the same condition dispatchDraw checks. A
            // height of 48 and a divider of 1 give (0, 47, width, 48).
            sectionDivider.setBounds(0, height - sectionDividerHeight, r - l, height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, children measuring 40 with a 1-pixel divider give 41.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + sectionDividerHeight);
    }

    /**
     * Compared by reference; the old indicator is removed and the new one is appended after the
     * existing children, at the end of the row.
     */
    public void setHeaderIndicatorView(View headerIndicatorView) {
        if (this.headerIndicatorView != headerIndicatorView) {
            if (this.headerIndicatorView != null) {
                removeView(this.headerIndicatorView);
            }
            this.headerIndicatorView = headerIndicatorView;

            if (headerIndicatorView != null) {
                addView(headerIndicatorView);
            }
        }
    }

    public void setHeaderIndicatorView(int layoutResId) {
        final Context context = getContext();
        // Inflated against this view for layout params but not attached; the View overload adds
        // it.
        final View view = LayoutInflater.from(context).inflate(layoutResId, this, false);
        setHeaderIndicatorView(view);
    }

    public void setHeaderText(int resId) {
        setHeaderText(getContext().getString(resId));
    }

    public void setHeaderText(CharSequence text) {
        // Null or empty text hides the text view with GONE, which collapses its space.
        if (TextUtils.isEmpty(text)) {
            if (headerTextView != null) {
                headerTextView.setVisibility(View.GONE);
            }
        } else {
            headerTextView.setText(text);
            headerTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // The argument is ignored, so the text and indicator always sit side by side.
        super.setOrientation(HORIZONTAL);
    }

    public void setSectionDivider(Drawable divider) {
        if (sectionDivider != divider) {
            sectionDivider = divider;
            // Drawables that report -1 clamp to 0, which hides the divider until a height is set.
            sectionDividerHeight = sectionDivider != null ? Math.max(0, sectionDivider.getIntrinsicHeight()) : 0;

            requestLayout();
            invalidate();
        }
    }

    public void setSectionDividerHeight(int height) {
        if (height < 0) {
            height = 0;
        }

        if (sectionDividerHeight != height) {
            sectionDividerHeight = height;
            requestLayout();
            invalidate();
        }
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctSectionHeaderViewStyle, R.layout.section_header_view_merge);
    }

    public SectionHeaderView(Context context, int layoutResId) {
        this(context, null, R.attr.ctSectionHeaderViewStyle, layoutResId);
    }

    public SectionHeaderView(Context context, AttributeSet attrs, int defStyle, int layoutResId) {
        super(context, attrs, defStyle);

        // Inflates into this view, so a merge root adds its children directly.
        LayoutInflater.from(context).inflate(layoutResId, this);

        headerTextView = (TextView) findViewById(R.id.header);

        // Index 0 is read as text, 1 as the divider drawable and 2 as its height, following the
        // order of StyleableAttrIds.ctSectionHeaderView.
        final TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrIds.ctSectionHeaderView, defStyle, 0);

        if (ta == null) {
            return;
        }

        try {
            // The drawable is set first because setSectionDivider resets the height from the
            // intrinsic height; the explicit height applied afterwards then wins.
            setSectionDivider(ta.getDrawable(1));
            setHeaderText(ta.getString(0));

            final int dividerHeight = ta.getDimensionPixelSize(2, 0);
            // A missing or zero dimension keeps the intrinsic height.
            if (dividerHeight > 0) {
                setSectionDividerHeight(dividerHeight);
            }
        } finally {
            // Recycled in finally, so it is released even if reading throws.
            ta.recycle();
        }
    }
}
