/*
 * Keeps the layout's actual padding equal to a sum recomputed by updatePadding whenever one of its
 * parts changes: background padding, caller padding and enabled divider heights. The divider
 * setters call updatePadding, then request layout and a redraw. dispatchDraw paints the dividers
 * over the children in strips at the top and bottom edges. The divider drawables are loaded from
 * resources at the end of construction.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;

/**
 * A linear layout that draws a divider along its top edge and another along its bottom edge.
 *
 * <p>The effective padding is the sum of the background drawable's padding, the extra padding
 * (set through the padding attributes or {@link #setPadding(int, int, int, int)}) and the heights
 * of the enabled dividers.</p>
 */
public class SectionLinearLayout extends LinearLayout {

    private Drawable startDivider;
    private Drawable endDivider;
    private int startDividerHeight;
    private int endDividerHeight;
    private boolean startDividerEnabled = true;
    private boolean endDividerEnabled = true;
    /**
     * Padding taken from the background drawable; emptied when the background is removed.
     */
    private Rect dividerPadding;
    /**
     * Padding given by the caller. It is stored separately so it is not lost when the actual
     * padding is recomputed.
     */
    private Rect extraPadding;

    public SectionLinearLayout(Context context) {
        this(context, null);
    }

    public SectionLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.SectionLinearLayout, defStyle, 0);
            if (a == null) {
                return;
            }

            int count = a.getIndexCount();
            int left = -1;
            int top = -1;
            int right = -1;
            int bottom = -1;
            int all = -1;

            // Only attributes present in the set are visited. Index 0 sets all sides, and 1 to 4
            // set left, top, right and bottom.
            for (int i = 0; i < count; ++i) {
                final int attr = a.getIndex(i);

                switch (attr) {
                    case 0:
                        all = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 1:
                        left = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 2:
                        top = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 3:
                        right = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 4:
                        bottom = a.getDimensionPixelSize(attr, -1);
                        break;
                }
            }

            // A non-negative "all" value overrides each single side. For example, all 8 with left
            // 2 gives 8 on all four sides.
            if (all >= 0) {
                left = top = right = bottom = all;
            }

            if (extraPadding == null) {
                extraPadding = new Rect();
            }

            // Sides never given stay -1 and are stored as 0, so they add no extra padding.
            extraPadding.set(Math.max(0, left), Math.max(0, top), Math.max(0, right), Math.max(0, bottom));

            updatePadding();
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        final Resources resources = getResources();
        final Resources.Theme theme = context.getTheme();

        // Setting the dividers after the padding lets each setter recompute padding to include the
        // divider heights.
        setStartDivider(ResourcesCompat.getDrawable(resources, R.drawable.divider_section_top, theme));
        setEndDivider(ResourcesCompat.getDrawable(resources, R.drawable.divider_section_bottom, theme));
    }

    /**
     * Example: background top padding 4, extra top 8 and an enabled 2 px top divider give a top
     * padding of 14. A divider with no drawable adds nothing even if its height is non-zero.
     * super.setPadding is used because this class's setPadding would store the sum as extra
     * padding.
     */
    private void updatePadding() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        final Rect dividerPadding = this.dividerPadding;
        if (dividerPadding != null) {
            left += dividerPadding.left;
            top += dividerPadding.top;
            right += dividerPadding.right;
            bottom += dividerPadding.bottom;
        }

        final Rect extraPadding = this.extraPadding;
        if (extraPadding != null) {
            left += extraPadding.left;
            top += extraPadding.top;
            right += extraPadding.right;
            bottom += extraPadding.bottom;
        }

        if (this.startDivider != null && startDividerEnabled) {
            top += startDividerHeight;
        }

        if (this.endDivider != null && endDividerEnabled) {
            bottom += endDividerHeight;
        }

        super.setPadding(left, top, right, bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Dividers are drawn after the children, so they cover anything the children draw at the
        // edges. Each takes a full-width strip of its height; a zero height, null drawable or
        // disabled divider is skipped.
        super.dispatchDraw(canvas);

        final int h = getHeight();
        final int w = getWidth();

        if (endDividerHeight > 0 && this.endDivider != null && endDividerEnabled) {
            this.endDivider.setBounds(0, h - endDividerHeight, w, h);
            this.endDivider.draw(canvas);
        }

        if (startDividerHeight > 0 && this.startDivider != null && startDividerEnabled) {
            this.startDivider.setBounds(0, 0, w, startDividerHeight);
            this.startDivider.draw(canvas);
        }
    }

    public Drawable getEndDivider() {
        return endDivider;
    }

    public int getEndDividerHeight() {
        return endDividerHeight;
    }

    public Drawable getStartDivider() {
        return startDivider;
    }

    public int getStartDividerHeight() {
        return startDividerHeight;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The background's own padding is copied into dividerPadding, so content is inset by it on
        // top of the extra padding.
        super.setBackgroundDrawable(background);

        if (background != null) {
            if (dividerPadding == null) {
                dividerPadding = new Rect();
            }
            background.getPadding(dividerPadding);
        } else {
            if (dividerPadding != null) {
                dividerPadding.setEmpty();
            }
        }

        updatePadding();
    }

    /**
     * Sets the drawable to use for the bottom divider.
     * @param endDivider the bottom drawable divider.
     */
    public void setEndDivider(Drawable endDivider) {
        // Passing the same drawable again does nothing, so a height set earlier through
        // setEndDividerHeight is kept. A new drawable resets the height to its intrinsic height,
        // clamped at 0 because drawables without one report -1.
        if (this.endDivider != endDivider) {
            this.endDivider = endDivider;

            endDividerHeight = endDivider != null ? Math.max(0, endDivider.getIntrinsicHeight()) : 0;

            updatePadding();

            requestLayout();
            invalidate();
        }
    }

    public void setEndDividerEnabled(boolean enabled) {
        // Disabling keeps the drawable and height but drops the divider from the padding and from
        // drawing.
        if (endDividerEnabled != enabled) {
            endDividerEnabled = enabled;

            updatePadding();
            requestLayout();
            invalidate();
        }
    }

    public void setEndDividerHeight(int h) {
        // Negative heights clamp to 0, which stops the divider from being drawn and from adding
        // padding.
        if (h < 0) {
            h = 0;
        }

        if (endDividerHeight != h) {
            endDividerHeight = h;

            updatePadding();
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The values become the extra padding, and the actual padding is then recomputed on top of
        // them. For example, setPadding(0, 10, 0, 0) with a 3 px top divider leaves getPaddingTop
        // at 13.
        super.setPadding(left, top, right, bottom);

        // Created on first use, since it may not exist yet when padding is first set.
        if (extraPadding == null) {
            extraPadding = new Rect();
        }

        extraPadding.set(left, top, right, bottom);

        updatePadding();
    }

    /**
     * Sets the drawable to use for the top divider.
     * @param startDivider the top drawable divider.
     */
    public void setStartDivider(Drawable startDivider) {
        // Follows the same rules as setEndDivider, for the top edge.
        if (this.startDivider != startDivider) {
            this.startDivider = startDivider;

            startDividerHeight = startDivider != null ? Math.max(0, startDivider.getIntrinsicHeight()) : 0;

            updatePadding();

            requestLayout();
            invalidate();
        }
    }

    public void setStartDividerEnabled(boolean enabled) {
        if (startDividerEnabled != enabled) {
            startDividerEnabled = enabled;

            updatePadding();
            requestLayout();
            invalidate();
        }
    }

    public void setStartDividerHeight(int h) {
        if (h < 0) {
            h = 0;
        }

        if (startDividerHeight != h) {
            startDividerHeight = h;

            updatePadding();
            requestLayout();
            invalidate();
        }
    }
}
