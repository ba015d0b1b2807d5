package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView which can display a composition of underline
 * and strikeout. For each of the stripe, it's color has to be
 * explicitly specified and it is only drawn if the stripe
 * is enabled.
 *
 */
public class StripeTextView extends TextView {
    private final Paint strikeoutPaint = new Paint();
    private final Paint underlinePaint = new Paint();
    private boolean strikeoutEnabled;
    private boolean underlineEnabled;
    private boolean thicknessDirty = true;
    private float stripeThickness;

    public StripeTextView(Context context) {
        super(context);
    }

    public StripeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StripeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        thicknessDirty = true;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        thicknessDirty = true;
    }

    public void setStrikeoutColor(int color) {
        // Invalidates only when the colour actually changes, to avoid needless redraws.
        if (strikeoutPaint.getColor() != color) {
            strikeoutPaint.setColor(color);
            invalidate();
        }
    }

    public int getStrikeoutColor() {
        return strikeoutPaint.getColor();
    }

    public void setStrikeoutEnabled(boolean enabled) {
        if (strikeoutEnabled != enabled) {
            strikeoutEnabled = enabled;
            invalidate();
        }
    }

    public void setUnderlineColor(int color) {
        if (underlinePaint.getColor() != color) {
            underlinePaint.setColor(color);
            invalidate();
        }
    }

    public int getUnderlineColor() {
        return underlinePaint.getColor();
    }

    public void setUnderlineEnabled(boolean enabled) {
        if (underlineEnabled != enabled) {
            underlineEnabled = enabled;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Thickness is recomputed only after a text size change, since it depends only on the text
        // size.
        if (thicknessDirty) {
            // will be 2 if font size is 36
            // yes, this is a magic number.
            stripeThickness = getTextSize() * 0.055555556f;
            thicknessDirty = false;
        }
        if (underlineEnabled) {
            // will be 4 below the baseline if font size is 36
            float underlineHeight = getBaseline() + (getPaint().getTextSize() * 0.111111111f);
            // The bar runs between the left and right padding, not the full view width.
            canvas.drawRect(
                    getPaddingLeft(),
                    (int) (underlineHeight),
                    getWidth() - getPaddingRight(),
                    (int) (underlineHeight + stripeThickness),
                    underlinePaint);
        }
        if (strikeoutEnabled) {
            // will be about 10 above the baseline if font size is 36
            float strikeoutHeight = getBaseline() + (getPaint().getTextSize() * -0.285714286f);
            canvas.drawRect(
                    getPaddingLeft(),
                    (int) (strikeoutHeight - stripeThickness / 2),
                    getWidth() - getPaddingRight(),
                    (int) (strikeoutHeight + stripeThickness / 2),
                    strikeoutPaint);
        }
    }
}
