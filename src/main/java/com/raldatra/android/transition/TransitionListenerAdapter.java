/*
 * Base for transition listeners. Every callback has an empty body, so a subclass can react only
 * to, say, the end of a transition and ignore the others.
 */
package com.raldatra.android.transition;

import android.transition.Transition;

/**
 * A {@link Transition.TransitionListener} whose callbacks do nothing, so a listener overrides only
 * the ones it needs.
 */
public class TransitionListenerAdapter implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
