package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;

/**
 * Displays a set of items, one per page. The active page is controlled through {@link #setActivePosition(int)}.
 */
public final class PageIndicator extends View {

    private final Rect contentRect = new Rect();
    private Drawable drawable;
    private final Rect drawBounds = new Rect();
    private int gravity;
    private int spacing;
    private boolean drawing;
    private int count;
    private int activePosition;
    private float offset;
    private int[] extraDrawableState;

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctPageIndicatorStyle);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = null;

        try {
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.pageIndicator, defStyle, 0);

            if (a != null) {
                // Count is set before the active position, because setActivePosition clamps
                // against the current count; the other order would reset a styled position to -1.
                setCount(a.getInt(2, 1));
                setActivePosition(a.getInt(1, 0));
                setDrawable(a.getDrawable(3));
                setSpacing(a.getDimensionPixelSize(4, 0));
                setGravity(a.getInt(0, Gravity.CENTER));
            }
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * Builds the view's current drawable state plus the selected state, used to draw the active
     * marker. The array is cached until drawableStateChanged clears it.
     */
    private int[] getExtraDrawableState() {
        if (extraDrawableState == null) {
            final int[] drawableState = onCreateDrawableState(1);
            mergeDrawableStates(drawableState, SELECTED_STATE_SET);
            extraDrawableState = drawableState;
        }

        return extraDrawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Drops the cached selected-state array so the next draw rebuilds it from the new view
        // state.
        extraDrawableState = null;
    }

    /**
     * @return the active page, or -1 if no page is currently active.
     */
    public int getActivePosition() {
        return activePosition;
    }

    /**
     * @return the number of items displayed.
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the drawable used for the marker.
     */
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * @return the gravity of the marker inside this pager.
     * @see Gravity
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * @return see {@link #setOffset(float)}
     */
    public float getOffset() {
        return offset;
    }

    /**
     * @return the spacing between each marker in pixels.
     */
    public int getSpacing() {
        return spacing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fields are copied into locals so the whole pass uses one drawable and one count.
        final Drawable drawable = this.drawable;
        final int count = this.count;

        if (drawable == null || count <= 0) {
            return;
        }

        final int markerWidth = drawable.getIntrinsicWidth();
        final int markerHeight = drawable.getIntrinsicHeight();

        // Total row width, e.g. 3 markers of 10px with 4px spacing give 3*10 + 2*4 = 38px.
        final int contentWidth = Math.max(0, count * markerWidth + (count - 1) * spacing);

        contentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // Positions the row of markers inside the padded area; drawBounds receives the result.
        Gravity.apply(gravity, contentWidth, markerHeight, contentRect, drawBounds);

        // While this flag is set, verifyDrawable rejects the marker, so the setState and setBounds
        // calls below do not trigger invalidate and loop back into onDraw.
        drawing = true;

        int left = drawBounds.left;

        for (int i = 0; i < count; i++) {
            // Every marker is reset to the plain view state, since the previous frame left the
            // drawable in the selected state.
            if (drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }

            drawable.setBounds(left, drawBounds.top, left + markerWidth, drawBounds.bottom);
            drawable.draw(canvas);
            left += markerWidth + spacing;
        }

        // A drawable that is not stateful could not look different when active, so no active
        // marker is drawn for it.
        if (drawable.isStateful() && activePosition >= 0) {
            // If the drawable is stateful, we also draw an active marker on top.
            left = drawBounds.left + activePosition * (markerWidth + spacing);
            if (offset > 0) {
                // Slides the active marker toward the next one, e.g. an offset of 0.5 with 10px
                // markers and 4px spacing moves it 7px. A negative offset is ignored.
                left += offset * (markerWidth + spacing);
            }
            drawable.setBounds(left, drawBounds.top, left + markerWidth, drawBounds.bottom);
            drawable.setState(getExtraDrawableState());
            drawable.draw(canvas);
        }

        drawing = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable drawable = this.drawable;
        int minWidth = 0, minHeight = 0;
        if (drawable != null) {
            // Same width formula as onDraw, without the clamp to zero.
            minWidth = count * drawable.getIntrinsicWidth() + (count - 1) * spacing;
            minHeight = drawable.getIntrinsicHeight();
        }

        setMeasuredDimension(resolveSize(minWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(minHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * Define the active position. Must be either -1 if no position is active, or between 0 and
     * {@link #getCount()} - 1.
     *
     * @param activePosition the new active position, or -1 for none.
     */
    public void setActivePosition(int activePosition) {
        // Any value below zero or past the last page is stored as -1, meaning no active page.
        if (activePosition < 0) {
            activePosition = -1;
        }

        if (activePosition > count - 1) {
            activePosition = -1;
        }

        if (this.activePosition != activePosition) {
            this.activePosition = activePosition;
            invalidate();
        }
    }

    /**
     * Sets the number of items displayed by this indicator.
     *
     * @param count the number of items displayed. Must be > 0.
     */
    public void setCount(int count) {
        // The count is never below 1, so the indicator always shows at least one marker.
        if (count < 1) {
            count = 1;
        }

        if (this.count != count) {
            this.count = count;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Defines the drawable to use for items.
     *
     * @param drawable the drawable used as the marker.
     */
    public void setDrawable(Drawable drawable) {
        final Drawable previousDrawable = this.drawable;
        if (previousDrawable != drawable) {
            if (previousDrawable != null) {
                // Detaches the old drawable so its invalidation requests no longer reach this
                // view.
                previousDrawable.setCallback(null);
            }

            this.drawable = drawable;

            if (drawable != null) {
                // The view becomes the callback, so animations and changes in the drawable redraw
                // it through verifyDrawable.
                drawable.setCallback(this);

                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
            }

            requestLayout();
            invalidate();
        }
    }

    /**
     * Changes the gravity of the marker inside this indicator. Must be a mixture of:
     * <ul>
     * <li>{@link android.view.Gravity#LEFT}, {@link android.view.Gravity#CENTER_HORIZONTAL} or
     * {@link android.view.Gravity#RIGHT}
     * <li>{@link android.view.Gravity#TOP}, {@link android.view.Gravity#CENTER_VERTICAL} or
     * {@link android.view.Gravity#BOTTOM}
     * </ul>
     *
     * @param gravity how the markers must be displayed inside the view.
     */
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            invalidate();
        }
    }

    /**
     * Changes the offset of the active element, between its position and the next element on the right. Use 0 to draw
     * the active element at the active position, and 1 to draw it on the next one.
     *
     * @param offset the float offset, between 0 and 1.
     */
    public void setOffset(float offset) {
        if (this.offset != offset) {
            this.offset = offset;
            invalidate();
        }
    }

    /**
     * Defines the spacing between each marker, in pixels.
     *
     * @param spacing the marker's spacing.
     */
    public void setSpacing(int spacing) {
        if (this.spacing != spacing) {
            this.spacing = spacing;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The marker is accepted only outside onDraw, so state changes made while drawing do not
        // request another redraw.
        return super.verifyDrawable(who) || (!drawing && who == drawable);
    }
}
