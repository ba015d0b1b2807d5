/*
 * Slides a view vertically from a fixed window offset to its laid-out place, relying on the parent
 * class to mark every target as changed.
 */
package com.raldatra.android.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

import com.raldatra.android.view.ViewUtils;

/**
 * A transition that slides the transitioning view in the Y direction.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SlideTransition extends ForceChangeTransition {
    private static final int[] tmpLocation = new int[2];

    private final int offset;

    public SlideTransition(int offset) {
        this.offset = offset;
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        final View view = endValues.view;
        view.getLocationInWindow(tmpLocation);
        // Starts at offset minus the view's window y and ends at 0; e.g. offset 500 and y 200
        // start at 300, so the view first draws with its top at window y 500.
        return ObjectAnimator.ofInt(endValues.view, ViewUtils.TRANSLATION_Y, offset - tmpLocation[1], 0);
    }
}
