/*
 * Paints a drawable across the strip at the top of the view whose height is the system window's
 * top inset, such as the area behind the status bar. onApplyWindowInsets records the inset height,
 * schedules a redraw and reports the value to an optional listener. onDraw then sizes the drawable
 * to the view's width and that height. The background starts as the theme's colorPrimary, and the
 * Drawable overrides pass state, hotspot and jump-to-state changes to it so stateful drawables
 * react like a normal view background.
 */
package com.raldatra.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import com.raldatra.android.R;
import com.raldatra.android.util.ThemeUtils;

/**
 * Draws a background over the area covered by the top system window inset, such as the status bar.
 */
@TargetApi(20)
public class ScrimTopInsetView extends View {

    private OnTopInsetListener topInsetCallback;
    private Drawable topInsetBackground;
    private int topInset;

    public ScrimTopInsetView(Context context) {
        super(context);
        applyThemeColor(context);
    }

    public ScrimTopInsetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThemeColor(context);
    }

    public ScrimTopInsetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyThemeColor(context);
    }

    private void applyThemeColor(Context context) {
        setTopInsetBackground(ThemeUtils.resolveDrawable(context, R.attr.colorPrimary));
    }

    public void setOnTopInsetCallback(OnTopInsetListener callback) {
        topInsetCallback = callback;
    }

    public void setTopInsetBackgroundColor(int color) {
        // mutate keeps the colour change from reaching other drawables that share this drawable's
        // constant state.
        if (topInsetBackground instanceof ColorDrawable) {
            ((ColorDrawable) topInsetBackground.mutate()).setColor(color);
        } else {
            setTopInsetBackground(new ColorDrawable(color));
        }
    }

    public void setTopInsetBackground(Drawable background) {
        if (topInsetBackground != background) {
            // The old drawable is detached and unscheduled so it can no longer invalidate or
            // animate this view.
            if (topInsetBackground != null) {
                topInsetBackground.setCallback(null);
                unscheduleDrawable(topInsetBackground);
            }
            topInsetBackground = background;

            if (background != null) {
                background.setCallback(this);
                if (background.isStateful()) {
                    background.setState(getDrawableState());
                }
                // A plain View skips onDraw unless willNotDraw is cleared, so a non-null
                // background needs it cleared and a null one lets drawing be skipped.
                setWillNotDraw(false);
            } else {
                setWillNotDraw(true);
            }
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Returning true for the background lets its invalidate and schedule requests take effect
        // on this view.
        return super.verifyDrawable(who) || who == topInsetBackground;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (topInsetBackground != null) {
            topInsetBackground.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (topInsetBackground != null && topInsetBackground.isStateful()) {
            topInsetBackground.setState(getDrawableState());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (topInsetBackground != null) {
            topInsetBackground.setHotspot(x, y);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        topInset = insets.getSystemWindowInsetTop();
        // The redraw runs on the next animation frame so onDraw uses the new inset height.
        ViewCompat.postInvalidateOnAnimation(this);
        if (topInsetCallback != null) {
            topInsetCallback.onTopInsetChanged(topInset);
        }
        // The returned insets report zero system window insets to whatever receives this result.
        return insets.consumeSystemWindowInsets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (topInsetBackground != null) {
            // For example, a 1080-pixel-wide view with a 63-pixel inset gets bounds (0, 0, 1080,
            // 63), and an inset of 0 draws an empty strip.
            topInsetBackground.setBounds(0, 0, getWidth(), topInset);
            topInsetBackground.draw(canvas);
        }
    }

    /**
     * Called each time insets are applied, with the top inset in pixels.
     */
    public interface OnTopInsetListener {
        void onTopInsetChanged(int topInset);
    }

}
