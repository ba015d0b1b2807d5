/*
 * A vertical LinearLayout holding at most a header child in front and a content child after it,
 * with an optional divider drawable painted over its top edge and another over its bottom edge.
 * Every public addView overload throws, so children enter only through setHeaderView and
 * attachContentView, which route through addViewAt. onMeasure adds the divider heights to the
 * height the children need, and dispatchDraw paints the dividers after the children. Setters that
 * change a drawable or a height request a relayout, while padding setters only redraw.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldatra.android.R;

/**
 * A view that has two optional dividers (top and bottom).
 * <p/>
 * The dividers will be drawn on the top and bottom of the view.
 */
public class DividedHeaderView extends LinearLayout {

    /**
     * Header child, placed at child index 0 by setHeaderView; null when there is none.
     */
    private View headerView;
    /**
     * Content child, appended after the header by attachContentView; null when there is none.
     */
    private View contentView;

    private Drawable topDivider;
    /**
     * Pixel height of the top strip, never negative; setTopDivider resets it from the drawable and
     * setTopDividerHeight can override it.
     */
    private int topDividerHeight;
    /**
     * Left and right inset of the top divider; it is not clamped and only triggers a redraw.
     */
    private int topDividerPadding;

    private Drawable bottomDivider;
    private int bottomDividerHeight;
    private int bottomDividerPadding;

    public DividedHeaderView(Context context) {
        this(context, null);
    }

    /**
     * Maps a slot to a child index: slot 0 (header) goes to the front and any other slot to the
     * end. With a header present, slot 1 yields getChildCount() = 1, so the content lands after
     * it; with no header it lands at index 0.
     */
    private int getChildIndex(int index) {
        switch (index) {
            case 0:
                return 0;
        }
        return getChildCount();
    }

    /**
     * Goes through super because this class's own addView overloads all throw, and falls back to
     * default layout params so the child always has some.
     */
    private void addViewAt(View child, int index) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
            if (lp == null) {
                throw new IllegalArgumentException("generateDefaultLayoutParams() cannot return null");
            }
        }
        super.addView(child, getChildIndex(index), lp);
    }

    /**
     * Each overload rejects outside callers so the header and content slots can't be disturbed.
     */
    @Override
    public void addView(View child) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams layoutParams) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams layoutParams) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addView(View child, int width, int height) {
        throw new UnsupportedOperationException();
    }

    /**
     * Replaces the content child. Passing the current view does nothing, an existing child is
     * removed first, and null just clears the slot. Existing layout params are cast to
     * LinearLayout.LayoutParams, and applyMargins overwrites both side margins with the large
     * spacing dimension.
     */
    public void attachContentView(View child, boolean applyMargins) {
        if (contentView == child) {
            return;
        }

        if (contentView != null) {
            removeView(contentView);
        }

        if (child != null) {
            // A view that already has a parent would make the add fail, so it is rejected here
            // with a clearer message.
            if (child.getParent() != null) {
                throw new IllegalStateException("The given View is already attached to a ViewParent");
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                child.setLayoutParams(lp);
            }

            if (applyMargins) {
                lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.spacing_large);
                lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.spacing_large);
            }

            addViewAt(child, 1);
        }

        contentView = child;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the dividers paint over them.
        super.dispatchDraw(canvas);

        if (topDividerHeight > 0 && topDivider != null) {
            final int right = getWidth();
            // With width 400, padding 16 and height 2, the bounds are (16, 0, 384, 2).
            topDivider.setBounds(topDividerPadding, 0, right - topDividerPadding, topDividerHeight);
            topDivider.draw(canvas);
        }

        if (bottomDividerHeight > 0 && bottomDivider != null) {
            final int bottom = getHeight();
            final int right = getWidth();
            // Anchored to the bottom edge: a view height of 100 and a divider height of 2 give top
            // 98 and bottom 100.
            bottomDivider.setBounds(bottomDividerPadding, bottom - bottomDividerHeight, right - bottomDividerPadding,
                    bottom);
            bottomDivider.draw(canvas);
        }
    }

    public Drawable getBottomDivider() {
        return bottomDivider;
    }

    public int getBottomDividerHeight() {
        return bottomDividerHeight;
    }

    public int getBottomDividerPadding() {
        return bottomDividerPadding;
    }

    public View getContentView() {
        return contentView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public Drawable getTopDivider() {
        return topDivider;
    }

    public int getTopDividerHeight() {
        return topDividerHeight;
    }

    public int getTopDividerPadding() {
        return topDividerPadding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each divider's height is added only when its drawable is set. For example, children
        // measuring 80 with a 2-pixel bottom divider and no top divider give 82.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int requiredHeight = getMeasuredHeight();

        if (bottomDivider != null) {
            requiredHeight += bottomDividerHeight;
        }

        if (topDivider != null) {
            requiredHeight += topDividerHeight;
        }

        setMeasuredDimension(getMeasuredWidth(), requiredHeight);
    }

    public void setBottomDivider(Drawable bottomDivider) {
        if (this.bottomDivider == bottomDivider) {
            return;
        }

        this.bottomDivider = bottomDivider;
        // Drawables that report -1, such as a plain color, clamp to 0 and stay hidden until
        // setBottomDividerHeight gives them a size. A custom height set earlier is discarded here,
        // so set the drawable first and the height second.
        this.bottomDividerHeight = bottomDivider != null ? Math.max(0, bottomDivider.getIntrinsicHeight()) : 0;

        // The height changes the measured size, so a layout pass is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setBottomDividerHeight(int height) {
        if (height < 0) {
            height = 0;
        }

        if (this.bottomDividerHeight != height) {
            this.bottomDividerHeight = height;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Padding only moves the draw bounds, so the view is invalidated without a relayout.
     */
    public void setBottomDividerPadding(int bottomDividerPadding) {
        if (this.bottomDividerPadding != bottomDividerPadding) {
            this.bottomDividerPadding = bottomDividerPadding;
            invalidate();
        }
    }

    /**
     * Always applies the side margins.
     */
    public void setContentView(View child) {
        attachContentView(child, true);
    }

    /**
     * Header counterpart of attachContentView; slot 0 keeps the header in front of the content.
     */
    public void setHeaderView(View child) {
        if (headerView == child) {
            return;
        }

        if (headerView != null) {
            removeView(headerView);
        }

        if (child != null) {
            if (child.getParent() != null) {
                throw new IllegalStateException("The given View is already attached to a ViewParent");
            }
            addViewAt(child, 0);
        }

        headerView = child;
    }

    /**
     * The argument is ignored, so the header always stacks above the content.
     */
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(VERTICAL);
    }

    public void setTopDivider(Drawable topDivider) {
        if (this.topDivider == topDivider) {
            return;
        }

        this.topDivider = topDivider;
        this.topDividerHeight = topDivider != null ? Math.max(0, topDivider.getIntrinsicHeight()) : 0;

        requestLayout();
        invalidate();
    }

    public void setTopDividerHeight(int height) {
        if (height < 0) {
            height = 0;
        }

        if (this.topDividerHeight != height) {
            this.topDividerHeight = height;
            requestLayout();
            invalidate();
        }
    }

    public void setTopDividerPadding(int topDividerPadding) {
        if (this.topDividerPadding != topDividerPadding) {
            this.topDividerPadding = topDividerPadding;
            invalidate();
        }
    }

    /**
     * Takes its default style from the ctListHeadedViewStyle theme attribute.
     */
    public DividedHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctListHeadedViewStyle);
    }

    public DividedHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
