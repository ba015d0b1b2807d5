package com.raldatra.android.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener of a fade-in: the view is shown when the fade starts and left fully opaque when it ends
 * or is cancelled.
 */
public class FadeInListener extends AnimatorListenerAdapter {

    private final View view;

    public FadeInListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        view.setAlpha(1.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setAlpha(1.0f);
    }
}
