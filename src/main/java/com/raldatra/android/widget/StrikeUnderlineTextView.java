/*
 * Draws an optional underline and strike-through as filled rectangles over the normal text
 * rendering, spanning the width between the left and right padding. Line thickness is text size /
 * 18. It is cached and recomputed lazily in onDraw after either setTextSize overload marks it
 * dirty. The colour and on/off setters invalidate only when the value actually changes.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class StrikeUnderlineTextView extends androidx.appcompat.widget.AppCompatTextView {

    private final Paint strikeoutPaint = new Paint();
    private final Paint underlinePaint = new Paint();

    private float underlineThickness;
    private boolean underlineEnabled;
    private boolean strikeoutEnabled;

    /**
     * Starts true so the first draw computes the thickness.
     */
    private boolean metricsDirty = true;

    public StrikeUnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getStrikeoutColor() {
        return strikeoutPaint.getColor();
    }

    public int getUnderlineColor() {
        return underlinePaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (metricsDirty) {
            // For example, 36 px text gives a 2 px thick line.
            underlineThickness = getTextSize() * (1 / 18f);
            metricsDirty = false;
        }

        if (underlineEnabled) {
            // The underline top sits one ninth of the text size below the baseline: at 36 px that
            // is 4 px down, filled to 6 px. Coordinates are truncated to int.
            float strikeLine = getBaseline() + getPaint().getTextSize() * 0.11111111f;
            canvas.drawRect(
                getPaddingLeft(),
                (int) strikeLine,
                getWidth() - getPaddingRight(),
                (int) (strikeLine + underlineThickness),
                underlinePaint
            );
        }

        if (strikeoutEnabled) {
            // The strike line is centred 2/7 of the text size above the baseline, about 10.3 px
            // for 36 px text, with half the thickness on each side.
            float strikeLine = getBaseline() + getPaint().getTextSize() * (-2f / 7);
            canvas.drawRect(
                getPaddingLeft(),
                (int) (strikeLine - underlineThickness / 2f),
                getWidth() - getPaddingRight(),
                (int) (strikeLine + underlineThickness / 2f),
                strikeoutPaint
            );
        }
    }

    public void setStrikeoutColor(int strikeoutColor) {
        if (strikeoutPaint.getColor() != strikeoutColor) {
            strikeoutPaint.setColor(strikeoutColor);
            invalidate();
        }
    }

    public void setStrikeoutEnabled(boolean strikeoutEnabled) {
        if (this.strikeoutEnabled != strikeoutEnabled) {
            this.strikeoutEnabled = strikeoutEnabled;
            invalidate();
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        metricsDirty = true;
    }

    public void setUnderlineColor(int underlineColor) {
        if (underlinePaint.getColor() != underlineColor) {
            underlinePaint.setColor(underlineColor);
            invalidate();
        }
    }

    public void setUnderlineEnabled(boolean underlineEnabled) {
        if (this.underlineEnabled != underlineEnabled) {
            this.underlineEnabled = underlineEnabled;
            invalidate();
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        metricsDirty = true;
    }
}
