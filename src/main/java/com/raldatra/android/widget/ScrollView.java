/*
 * Extends the framework scroll view with switches that turn off touch scrolling and its scroll
 * bars, and that turn off automatic scrolling toward child rectangles. It adds an edge-effect
 * color helper and a measure pass that sizes to the largest child and, with fill-viewport,
 * stretches the first child. The constructor wraps the context for tinting, builds the edge helper
 * and then reads both switches from styled attributes. scrollChildIntoView and scrollToDescendant
 * compute their delta through computeScrollDeltaToGetChildRectOnScreen, so turning off auto scroll
 * also makes them do nothing.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.content.TintedContext;
import com.raldatra.android.view.ViewGroupUtils;

/**
 * Redefines the default {@link android.widget.ScrollView} to handle more cases
 */
public final class ScrollView extends android.widget.ScrollView {
    /**
     * This final field is null only while the superclass constructor runs. That is why the
     * edge-color getter and setter check for null.
     */
    private final EdgeEffectHelper edgeEffectHelper;
    /**
     * A reused buffer, so scrollChildIntoView allocates no Rect per call.
     */
    private final Rect tempRect = new Rect();
    private boolean scrollEnabled;
    private boolean autoScrollEnabled;

    public ScrollView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.ctScrollViewStyle);
    }

    public ScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(TintedContext.wrap(context), attrs, defStyle);

        edgeEffectHelper = new EdgeEffectHelper(this);
        edgeEffectHelper.applyStyledColor(attrs, defStyle);

        // Both switches default to true, so a plain XML declaration behaves like a normal scroll
        // view.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.ScrollView, defStyle, 0);
        try {
            setScrollEnabled(a.getBoolean(1, true));
            setAutoScrollEnabled(a.getBoolean(0, true));
        } finally {
            a.recycle();
        }
    }

    public void scrollChildIntoView(final View child, final int horizontalDelta, final int verticalDelta) {
        ViewGroupUtils.getDescendantRect(this, child, tempRect);
        // Rect.inset moves each side inward by the deltas, so negative deltas enlarge the target.
        // For example, (0,100,200,300) inset by (0,-16) becomes (0,84,200,316), which scrolls 16
        // px of extra space into view above and below.
        tempRect.inset(horizontalDelta, verticalDelta);

        final int scrollDelta = this.computeScrollDeltaToGetChildRectOnScreen(tempRect);
        if (scrollDelta != 0) {
            // Only vertical scrolling is applied, and a zero delta skips the call entirely.
            this.scrollBy(0, scrollDelta);
        }
    }

    @Override
    protected boolean awakenScrollBars(final int startDelay, final boolean invalidate) {
        // When scrolling is off, scroll bars are never woken, so they cannot suggest a scroll the
        // view will refuse.
        if (scrollEnabled) {
            return super.awakenScrollBars(startDelay, invalidate);
        }

        return false;
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(final Rect rect) {
        // Returning 0 when auto scroll is off cancels every scroll that computes its distance
        // here, including scrollChildIntoView.
        if (autoScrollEnabled) {
            return super.computeScrollDeltaToGetChildRectOnScreen(rect);
        }

        return 0;
    }

    @ColorInt
    public int getEdgeEffectColor() {
        // Returns 0 before the helper exists.
        return edgeEffectHelper != null ? edgeEffectHelper.getHostColor() : 0;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int childCount = this.getChildCount();
        final boolean measuredAllChildren = this.getMeasureAllChildren();

        int measuredWidth = 0;
        int measuredHeight = 0;
        int childrenState = 0;

        for (int i = 0; i < childCount; i++) {
            final View child = this.getChildAt(i);

            // GONE children are skipped unless measureAllChildren is set. The size is the largest
            // child plus its margins, not the sum of the children.
            if (measuredAllChildren || child.getVisibility() != View.GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                measuredWidth = Math.max(measuredWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                measuredHeight = Math.max(measuredHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);

                // Combining child states carries any too-small flag up to resolveSizeAndState.
                childrenState = combineMeasuredStates(childrenState, child.getMeasuredState());
            }
        }

        // Add the padding
        measuredWidth += getPaddingLeft() + getPaddingRight();
        measuredHeight += getPaddingTop() + getPaddingBottom();

        // Check against min width / height
        measuredHeight = Math.max(measuredHeight, getSuggestedMinimumHeight());
        measuredWidth = Math.max(measuredWidth, getSuggestedMinimumWidth());

        // Also consider the foreground drawable
        final Drawable drawable = getForeground();
        if (drawable != null) {
            measuredHeight = Math.max(measuredHeight, drawable.getMinimumHeight());
            measuredWidth = Math.max(measuredWidth, drawable.getMinimumWidth());
        }

        // The height state is shifted into the height bits, because combineMeasuredStates keeps
        // both dimensions in one int.
        setMeasuredDimension(
                resolveSizeAndState(measuredWidth, widthMeasureSpec, childrenState),
                resolveSizeAndState(measuredHeight, heightMeasureSpec, childrenState << MEASURED_HEIGHT_STATE_SHIFT)
        );

        // If we need to, it's time to measure the child.
        if (!isFillViewport()) {
            // Without fill-viewport, the first pass is final.
            return;
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With an UNSPECIFIED height there is no viewport height to fill, so the child keeps its
        // natural size.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            return;
        }

        if (childCount > 0) {
            final View child = getChildAt(0);
            final int parentHeight = getMeasuredHeight();

            // Only a first child shorter than the view is stretched. For example, a parent of 800
            // px with 16 px top and bottom padding and no margins remeasures the child to exactly
            // 768 px.
            if (child.getMeasuredHeight() < parentHeight) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // The width keeps the parent's spec minus horizontal padding and margins, resolved
                // against the child's own layout width.
                final int childWidthMeasureSpec = getChildMeasureSpec(
                        widthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin,
                        lp.width
                );

                final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        parentHeight - (getPaddingTop() + lp.topMargin) - (getPaddingBottom() + lp.bottomMargin),
                        MeasureSpec.EXACTLY
                );

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // With scrolling off, touch events are not consumed and no drag scroll starts.
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

    @Override
    public void scrollToDescendant(final View child) {
        // Routes through scrollChildIntoView with no inset, so auto scroll being off also cancels
        // this call.
        this.scrollChildIntoView(child, 0, 0);
    }

    /**
     * Define whether the view scrolls automatically to bring a child rectangle on screen
     *
     * @param enabled True to allow automatic scrolling, false otherwise.
     */
    public void setAutoScrollEnabled(final boolean enabled) {
        autoScrollEnabled = enabled;
    }

    @Override
    public void setEdgeEffectColor(@ColorInt final int color) {
        if (edgeEffectHelper != null) {
            edgeEffectHelper.setHostColor(color);
        }
    }

    /**
     * Define whether scrolling is disabled for this view or not
     *
     * @param scrollEnabled True to allow scrolling, false otherwise.
     */
    public void setScrollEnabled(final boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
