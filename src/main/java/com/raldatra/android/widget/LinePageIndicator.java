/*
 * Draws one bar per page, all of equal width and separated by spacing, in the unselected color,
 * then draws the selected page's bar over them in the selected color, moved toward the next page
 * by offset times one bar-plus-gap step. Each setter redraws only when its value changes, and a
 * new page count also requests layout.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.raldatra.android.R;
import com.raldatra.android.ThemeColors;

public class LinePageIndicator extends View {

    private int pageCount;
    /**
     * -1 means no selection, and onDraw then draws only the page bars.
     */
    private int selectedPage = -1;

    private int selectedColor;
    private final int unselectedColor;

    private final int spacing;

    /**
     * The amount by which the line of the page at {@link #selectedPage} is moved towards the next page.
     * This value is used to position the line along the x-axis.
     */
    private float offset;

    /**
     * A single paint is reused for both colors, so its color is set just before each group of
     * rectangles.
     */
    public final Paint paint;


    // region Constructors

    public LinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The selected color starts as the theme accent and can be changed with setStripColor,
        // while the unselected color stays fixed.
        selectedColor = ThemeColors.getAccentColor(context);
        unselectedColor = androidx.core.content.ContextCompat.getColor(context, R.color.ct_dark_gray_10p);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_small);

        paint = new Paint();
    }

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // endregion


    // region Accessors

    public void setStripColor(int color) {
        if (selectedColor != color) {
            selectedColor = color;
            invalidate();
        }
    }

    public void setPageCount(int pageCount) {
        if (this.pageCount != pageCount) {
            this.pageCount = pageCount;
            requestLayout();
            invalidate();
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setSelectedPage(int page) {
        // Clamps into 0..pageCount-1, so page 5 with three pages becomes 2; with zero pages the
        // result is -1, meaning no selection.
        page = page < 0 ? 0 : page;
        page = page >= pageCount ? pageCount - 1 : page;
        if (selectedPage != page) {
            selectedPage = page;
            invalidate();
        }
    }

    public void setOffset(float offset) {
        if (this.offset != offset) {
            this.offset = offset;
            invalidate();
        }
    }

    // endregion


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Gaps are taken from the width before splitting it. Example: width 300, spacing 8, three
        // pages gives (300 - 16) / 3 ≈ 94.67, with bars starting at 0, ≈102.67 and ≈205.33. With
        // zero pages the loop draws nothing.
        final float width = (getWidth() - spacing * Math.max(0, pageCount - 1)) / (float) pageCount;

        // Draw the total page line
        paint.setColor(unselectedColor);
        for (int i = 0; i < pageCount; i++) {
            final float left = i * width + spacing * i;
            final float right = left + width;
            canvas.drawRect(left, 0, right, getHeight(), paint);
        }

        // Find the right place to draw the strip
        if (selectedPage >= 0) {
            float left = selectedPage * width + spacing * selectedPage;
            // Only a positive offset moves the bar, and the moved position is cut to a whole
            // pixel. Example: page 0, width ≈94.67, spacing 8, offset 0.5 gives (int) 51.33 = 51.
            if (offset > 0) {
                left = (int) (left + (width + spacing) * offset);
            }
            final float right = left + width;

            paint.setColor(selectedColor);
            canvas.drawRect(left, 0, right, getHeight(), paint);
        }
    }

}
