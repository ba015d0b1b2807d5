package com.raldatra.android.transition;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionValues;

/**
 * A transition that forces a view to change.
 * Subclasses are expected to implement changes using an animator on the transitioning properties.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class ForceChangeTransition extends Transition {
    public ForceChangeTransition() {
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        // Start and end values always differ, so every scene is considered as changed.
        transitionValues.values.put("transition:forceChange", 0);
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        // The start value 1 differs from the end value 0 under the same key, so the framework
        // always sees a change and asks for an animator.
        transitionValues.values.put("transition:forceChange", 1);
    }
}
