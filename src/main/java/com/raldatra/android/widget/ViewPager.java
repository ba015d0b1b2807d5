package com.raldatra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldatra.android.R;
import com.raldatra.android.content.TintedContext;
import com.raldatra.android.util.Logger;

/**
 * Extends {@link androidx.viewpager.widget.ViewPager} to add extra functionalities (like measuring the
 * children, locking the ViewPager, etc.)
 * <p/>
 * An {@link IllegalArgumentException} thrown while handling a touch event is logged and the event
 * is not consumed.
 */
public final class ViewPager extends androidx.viewpager.widget.ViewPager {

    private static final String TAG = Logger.truncateTag("ViewPager");

    private final EdgeEffectHelper edgeEffectDelegate;

    private boolean measureChildren;
    private boolean locked;

    public ViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctViewPagerStyle);
    }

    public ViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(TintedContext.wrap(context), attrs);

        edgeEffectDelegate = new EdgeEffectHelper(this);
        edgeEffectDelegate.applyStyledColor(attrs, defStyleAttr);
    }

    /**
     * Reports that the pager cannot scroll in any direction while locked, so parents do not hand
     * it horizontal drags.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return (!locked && super.canScrollHorizontally(direction));
    }

    public int getEdgeEffectColor() {
        return edgeEffectDelegate != null ? edgeEffectDelegate.getHostColor() : 0;
    }

    public boolean getMeasureChildren() {
        return measureChildren;
    }

    /**
     * An IllegalArgumentException from the base pager is logged and the event reported as not
     * handled, rather than ending the app.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return !locked && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "Crash while intercepting touch event", e);
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without this flag the base pager's size is kept as is.
        if (!measureChildren) {
            return;
        }

        int maxWidth = 0;
        int maxHeight = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final androidx.viewpager.widget.ViewPager.LayoutParams layoutParams = (androidx.viewpager.widget.ViewPager.LayoutParams) child.getLayoutParams();

            // Only children whose layout params are not decor views are measured. The pager is sized
            // to the largest of them, within the parent's spec.
            if (layoutParams != null && !layoutParams.isDecor) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);

                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
        }

        // resolveSize honours EXACTLY and AT_MOST specs. For example, with a child 300 px tall and
        // AT_MOST 200, the height is 200.
        setMeasuredDimension(
                View.resolveSize(maxWidth, widthMeasureSpec),
                View.resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return !locked && super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "Crash while touch event", e);
            return false;
        }
    }

    /**
     * Sets the color used for the edge effect.
     *
     * @param color Color for the edge effect
     */
    public void setEdgeEffectColor(int color) {
        if (edgeEffectDelegate != null) {
            edgeEffectDelegate.setHostColor(color);
        }
    }

    public void setLocked(boolean l) {
        locked = l;
    }

    /**
     * Relayout and redraw only on a real change, so repeated calls with the same value cost
     * nothing.
     */
    public void setMeasureChildren(boolean shouldMeasure) {
        if (measureChildren != shouldMeasure) {
            measureChildren = shouldMeasure;

            requestLayout();
            invalidate();
        }
    }
}
