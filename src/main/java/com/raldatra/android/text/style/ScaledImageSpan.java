/*
 * Draws a drawable resource inline in text, scaled by the system font scale so the icon grows with
 * the text. getDrawable loads the drawable once, sets its bounds and caches it. getSize reports
 * the scaled width for layout, and draw scales the canvas by the same factor and aligns the scaled
 * height to the line bottom or baseline.
 */
package com.raldatra.android.text.style;

import static com.raldatra.android.util.ObjectUtils.checkNotNullObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * An extension of {@link ImageSpan} that scales its icon to match the current font scale.
 */
public class ScaledImageSpan extends ImageSpan {
    private final Context context;
    private final int iconResId;

    private Drawable drawable;

    public ScaledImageSpan(Context context, int id, int verticalAlignment) {
        super(context, id, verticalAlignment);

        this.context = checkNotNullObject(context);
        this.iconResId = id;
    }

    private float fontScale() {
        return context.getResources().getConfiguration().fontScale;
    }

    @Override
    public void draw(Canvas canvas,
                     CharSequence text,
                     int start,
                     int end,
                     float x,
                     int top,
                     int y,
                     int bottom,
                     Paint paint) {
        Drawable drawable = getDrawable();

        float fontScale = fontScale();
        // Example: a 24 px tall drawable at font scale 1.5 gives 36; the cast drops any fraction.
        int scaledDrawableHeight = (int) (drawable.getBounds().height() * fontScale);

        // The save/restore pair keeps the translate and scale from leaking into later drawing on
        // this canvas.
        canvas.save();
        int transY = bottom - scaledDrawableHeight;
        // With baseline alignment the icon is lifted by the font descent; e.g. bottom 100, scaled
        // height 36 and descent 5 put its top at 59 instead of 64.
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        }

        canvas.translate(x, transY);
        canvas.scale(fontScale, fontScale);
        drawable.draw(canvas);

        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        if (drawable == null) {
            drawable = AppCompatResources.getDrawable(context, iconResId);
            // Bounds are set to the intrinsic size so later width and height reads return it; the
            // font scale is applied only when measuring and drawing.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    @Override
    public int getSize(Paint paint,
                       CharSequence text,
                       int start,
                       int end,
                       Paint.FontMetricsInt fm) {
        // super.getSize is kept for filling fm from the drawable's unscaled bounds; its returned
        // width is dropped for the scaled one, e.g. 24 px at scale 1.3 gives 31.
        super.getSize(paint, text, start, end, fm);
        return (int) (getDrawable().getBounds().width() * fontScale());
    }
}
