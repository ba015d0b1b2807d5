/*
 * Draws a white card strip between two side strips of the app background colour. The inset width
 * comes from a dimension resource read once in the constructor. draw splits the bounds into the
 * three rectangles, and getOpacity combines the opacity of both colours.
 */
package com.raldatra.android.graphics.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.raldatra.android.R;

/**
 * A {@link Drawable} that fills the horizontal insets with the app background color
 * and the content area between them with white.
 */
public final class InsetColorDrawable extends Drawable {

    private final Paint paint;

    private final int backgroundColor;
    private final int cardColor;
    private final int horizontalInset;

    public InsetColorDrawable(Context context) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        backgroundColor = ContextCompat.getColor(context, R.color.app_background);
        cardColor = ContextCompat.getColor(context, R.color.ct_white);

        horizontalInset = context.getResources()
                .getDimensionPixelSize(R.dimen.inset_horizontal_content);
    }

    /**
     * Maps a colour's alpha to a PixelFormat value: 255 is opaque, 0 is transparent and anything
     * between is translucent.
     */
    private static int toDrawableOpacity(int color) {
        int alpha = Color.alpha(color);
        if (alpha == 255) {
            return PixelFormat.OPAQUE;
        } else if (alpha == 0) {
            return PixelFormat.TRANSPARENT;
        } else if (alpha > 0 && alpha < 255) {
            return PixelFormat.TRANSLUCENT;
        }
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Null or empty bounds draw nothing.
        if (bounds == null || bounds.isEmpty()) {
            return;
        }

        int left;
        int right;
        // Example: inset 16 and bounds from 0 to 100 give side strips 0–16 and 84–100 and a card
        // from 16 to 84. Bounds only 30 wide are all card, because the side strips shrink to zero
        // width.
        if (bounds.width() > 2 * horizontalInset) {
            left = bounds.left + horizontalInset;
            right = bounds.right - horizontalInset;
        } else {
            left = bounds.left;
            right = bounds.right;
        }

        paint.setColor(backgroundColor);
        canvas.drawRect(bounds.left, bounds.top, left, bounds.bottom, paint);
        canvas.drawRect(right, bounds.top, bounds.right, bounds.bottom, paint);

        paint.setColor(cardColor);
        canvas.drawRect(left, bounds.top, right, bounds.bottom, paint);
    }

    @Override
    public int getOpacity() {
        // If either colour is translucent, the result is translucent; it is opaque only when both
        // colours are.
        return Drawable.resolveOpacity(
                toDrawableOpacity(backgroundColor), toDrawableOpacity(cardColor));
    }

    @Override
    public void setAlpha(int unused) {
        // Changing alpha is not supported, so any call throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setColorFilter(ColorFilter unused) {
        // Colour filters are not supported either, so any call throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
}
