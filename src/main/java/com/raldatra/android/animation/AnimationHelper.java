package com.raldatra.android.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.CycleInterpolator;

/**
 * Small animations shared by screens: a horizontal shake or a bounce that draws the eye to a view.
 */
public final class AnimationHelper {

    private static final long SHAKE_DURATION = 500L;

    private AnimationHelper() {
    }

    /**
     * Moves the view sideways and back {@code cycles} times, ending where it started.
     */
    public static Animator createShakeAnimator(View view, float cycles) {
        final float distance = 8 * view.getResources().getDisplayMetrics().density;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, distance);
        animator.setInterpolator(new CycleInterpolator(cycles));
        animator.setDuration(SHAKE_DURATION);
        return animator;
    }

    /**
     * Lifts the view and drops it back {@code cycles} times, ending where it started.
     */
    public static Animator bounce(View view, float cycles) {
        final float height = -8 * view.getResources().getDisplayMetrics().density;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, height);
        animator.setInterpolator(new CycleInterpolator(cycles));
        animator.setDuration(SHAKE_DURATION);
        return animator;
    }
}
