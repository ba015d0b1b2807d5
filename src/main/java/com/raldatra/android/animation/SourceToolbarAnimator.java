package com.raldatra.android.animation;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;

import com.raldatra.android.view.ViewUtils;

/**
 * Carries the toolbar of the screen that started an activity over to it: the status bar starts in
 * the source toolbar's colour and fades to the activity's own, and the activity's toolbar is
 * revealed in a circle from the starting point (window coordinates).
 */
public final class SourceToolbarAnimator {

    private SourceToolbarAnimator() {
    }

    public static void start(Activity activity, int sourceColor, final Point startingPoint) {
        final Window window = activity.getWindow();
        ValueAnimator colors = ValueAnimator.ofObject(new ArgbEvaluator(), sourceColor, window.getStatusBarColor());
        colors.addUpdateListener(animation -> window.setStatusBarColor((Integer) animation.getAnimatedValue()));
        colors.start();

        final View toolbar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        if (toolbar == null || startingPoint == null) {
            return;
        }
        toolbar.post(() -> {
            if (!toolbar.isAttachedToWindow()) {
                return;
            }
            Point center = new Point();
            ViewUtils.toViewCoordinates(toolbar, startingPoint, center);
            float radius = (float) Math.hypot(Math.max(center.x, toolbar.getWidth() - center.x),
                    Math.max(center.y, toolbar.getHeight() - center.y));
            ViewAnimationUtils.createCircularReveal(toolbar, center.x, center.y, 0, radius).start();
        });
    }
}
