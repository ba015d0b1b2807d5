/*
 * Animates a view's alpha from a fixed start value to a fixed end value on every transition. The
 * parent class captures differing start and end values, so createAnimator is called for each
 * target whatever its real properties were, and only the end scene's view is animated.
 */
package com.raldatra.android.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * A transition that changes the opacity between
 * {@link #FadeTransition(float, float) startAlpha and endAlpha}.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FadeTransition extends ForceChangeTransition {
    private final float startAlpha,
            endAlpha;

    public FadeTransition(float startAlpha, float endAlpha) {
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        return ObjectAnimator.ofFloat(endValues.view, View.ALPHA, startAlpha, endAlpha);
    }
}
