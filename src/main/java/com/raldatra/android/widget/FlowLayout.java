/*
 * Places children left to right in rows. onMeasure computes each child's position and stores it in
 * the child's FlowLayoutParams, and onLayout only applies those stored positions. When
 * canBreakLine is true, a child that would reach the right edge starts a new row. When it is
 * false, everything stays on one row, and any child whose left edge falls at or past the right
 * edge is marked hidden, so it is neither laid out nor drawn. The setters for line breaking and
 * spacing request a new layout only when the value actually changes.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.raldatra.android.StyleableAttrIds;

/**
 * A ViewGroup that arranges child views in a flow layout or wrap to fit flow layout.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Gap added after each child in a row; verticalSpacing is the gap added between rows.
     */
    private int horizontalSpacing;
    private int verticalSpacing;
    private boolean canBreakLine;

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = null;
        try {
            // Indices 0, 1 and 2 hold the line-break flag, the horizontal spacing and the vertical
            // spacing. The defaults (false and 0) match the fields' initial values, so only values
            // that differ from them request a layout.
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.FLOW_LAYOUT, defStyle, 0);
            if (a != null) {
                setCanBreakLine(a.getBoolean(0, false));
                setHorizontalSpacing(a.getDimensionPixelSize(1, 0));
                setVerticalSpacing(a.getDimensionPixelSize(2, 0));
            }
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    protected FlowLayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    @Override
    protected FlowLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only the width and height are copied from the other params.
        return new FlowLayoutParams(p.width, p.height);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlowLayoutParams;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final FlowLayoutParams flowParams = (FlowLayoutParams) child.getLayoutParams();
        // Children that onMeasure marked hidden are skipped, so they never appear even though they
        // remain in the hierarchy.
        if (flowParams == null || flowParams.hidden) {
            return false;
        }

        return super.drawChild(canvas, child, drawingTime);
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            final FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();
            if (params == null || params.hidden) {
                continue;
            }

            // Positions come from the last onMeasure pass and are relative to this view; the l and
            // t arguments are not used.
            final int lt = params.left;
            final int tp = params.top;
            child.layout(lt, tp, lt + child.getMeasuredWidth(), tp + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The right content edge in this view's coordinates. A child's left edge is compared
        // against this value.
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();

        int width = 0;
        int height = 0;

        final int hSpace = horizontalSpacing;
        final int vSpace = verticalSpacing;

        // lineLX is the x at which the next child starts, and lineRY is the top of the current
        // row.
        int lineLX = getPaddingLeft();
        int lineRY = getPaddingTop();
        int rowHeight = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // Ask each view to measure itself.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            final FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();

            // We check if the view will fit in the line.
            if (lineLX < maxWidth || canBreakLine) {

                // Now we check if the view will fit in the line but should we go to a new line?
                if ((lineLX + child.getMeasuredWidth() >= maxWidth) && canBreakLine) {
                    // We go to a new line.
                    width = Math.max(lineLX, width);
                    // height sums the rows already finished; the last row is added after the loop.
                    height += rowHeight + vSpace;

                    // We change the line.
                    lineLX = getPaddingLeft();
                    lineRY += rowHeight + vSpace;

                    // We reset the row height.
                    rowHeight = 0;
                }

                // Cleared here so that a child hidden in an earlier pass shows again once it fits.
                params.hidden = false;
                params.left = lineLX;
                params.top = lineRY;

                // Always adds hSpace, even after the last child. For example, paddingLeft 10, two
                // children 50 wide and hSpace 8 give lineLX 126.
                lineLX += child.getMeasuredWidth() + hSpace;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            } else {
                // A hidden child keeps its old left and top, but onLayout and drawChild both skip
                // it.
                params.hidden = true;
            }
        }

        // The width includes the left padding and the trailing hSpace but not the right padding.
        // The height adds both vertical paddings to the rows.
        width = Math.max(lineLX, width);
        height += rowHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * left, top and hidden are written by onMeasure and read by onLayout and drawChild.
     */
    public static class FlowLayoutParams extends LayoutParams {
        int left;
        int top;

        boolean hidden;

        public FlowLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public void setCanBreakLine(boolean canBreakLine) {
        if (this.canBreakLine != canBreakLine) {
            this.canBreakLine = canBreakLine;

            requestLayout();
            invalidate();
        }
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (this.horizontalSpacing != horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;

            requestLayout();
            invalidate();
        }
    }

    public void setVerticalSpacing(int verticalSpacing) {
        if (this.verticalSpacing != verticalSpacing) {
            this.verticalSpacing = verticalSpacing;

            requestLayout();
            invalidate();
        }
    }
}
