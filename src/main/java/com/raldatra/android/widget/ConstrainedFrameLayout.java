package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.raldatra.android.StyleableAttrIds;

/**
 * This {@link FrameLayout} allows you to set a maximum width and height on its content.
 */
public class ConstrainedFrameLayout extends FrameLayout {

    private int maxWidth;

    private int maxHeight;

    public ConstrainedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // -1 means no limit. onMeasure applies a cap only for values of 0 or more.
        maxWidth = -1;
        maxHeight = -1;

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.ConstrainedFrameLayout);
        try {
            // Index 1 of the styleable array is read as the width and index 0 as the height. This
            // order must match StyleableAttrIds.ConstrainedFrameLayout.
            maxWidth = a.getDimensionPixelSize(1, -1);
            maxHeight = a.getDimensionPixelSize(0, -1);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * @return The maximum height that can be taken by the content of the layout.
     */
    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * @return The maximum width that can be taken by the content of the layout.
     */
    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidth >= 0) {
            // The mode becomes EXACTLY, so content fills the smaller of the parent size and the
            // cap, or the cap alone when the parent spec is UNSPECIFIED. For example, a 600px
            // parent with a maxWidth of 400 gives exactly 400.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxWidth
                            : Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth),
                    MeasureSpec.EXACTLY);
        }

        if (maxHeight >= 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight
                            : Math.min(MeasureSpec.getSize(heightMeasureSpec), maxHeight),
                    MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * <p>Sets the maximum height that can be taken by the children of this layout.</p>
     *
     * @param maxHeight The maximum height.
     */
    public void setMaxHeight(int maxHeight) {
        // requestLayout is called only when the value changes. A negative value removes the cap.
        if (maxHeight != this.maxHeight) {
            this.maxHeight = maxHeight;
            requestLayout();
            invalidate();
        }
    }

    /**
     * <p>Sets the maximum width that can be taken by the children of this layout.</p>
     *
     * @param maxWidth The maximum width.
     *
     * @see #getMaxWidth()
     */
    public void setMaxWidth(int maxWidth) {
        if (maxWidth != this.maxWidth) {
            this.maxWidth = maxWidth;
            requestLayout();
            invalidate();
        }
    }
}
