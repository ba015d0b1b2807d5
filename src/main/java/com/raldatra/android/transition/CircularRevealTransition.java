/*
 * A Visibility transition that clips the view to a growing circle when it appears and a shrinking
 * circle when it disappears. Both directions compute the reveal center first, then the radius from
 * that center, then wrap the platform circular reveal animator in AnimatorWrapper.
 */
package com.raldatra.android.transition;

import android.animation.Animator;
import android.graphics.Point;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import com.raldatra.android.animation.AnimatorWrapper;
import com.raldatra.android.view.ViewUtils;

/**
 * A transition that will reveal the target view with a circular animation.
 */
public class CircularRevealTransition extends Visibility {
    private final Point center;

    /**
     * Constructs a new {@link CircularRevealTransition}.
     *
     * @param center the optional reveal center coordinates.
     * If {@code null}, then the center of the view will be used.
     */
    public CircularRevealTransition(Point center) {
        this.center = center;
    }

    /**
     * Takes the largest of the distances from the center to the four edges; e.g. a 200x100 view
     * with center (50, 30) gives max(50, 150, 30, 70) = 150.
     */
    private static float maxRadius(View view, Point center) {
        return Math.max(
                Math.max(center.x, view.getWidth() - center.x),
                Math.max(center.y, view.getHeight() - center.y));
    }

    private Animator createReveal(View view, Point revealCenter, float startRadius, float endRadius) {
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, revealCenter.x, revealCenter.y, startRadius, endRadius);
        return new AnimatorWrapper(reveal);
    }

    private Point revealCenter(View view) {
        if (center != null) {
            Point revealCenter = new Point();
            // The configured point goes through ViewUtils.toViewCoordinates, which writes into a
            // new Point, so the center field itself is not changed.
            ViewUtils.toViewCoordinates(view, center, revealCenter);
            return revealCenter;
        } else {
            // Without a configured center the view's middle is used, with integer division, e.g. a
            // 101x50 view gives (50, 25).
            return new Point(view.getWidth() / 2, view.getHeight() / 2);
        }
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        Point revealCenter = revealCenter(view);
        return createReveal(view, revealCenter, 0, maxRadius(view, revealCenter));
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        Point revealCenter = revealCenter(view);
        return createReveal(view, revealCenter, maxRadius(view, revealCenter), 0);
    }
}
