package com.raldatra.android.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a wrapped animator but ignores pause and resume: a circular reveal cannot be paused, and
 * transitions pause their animators when another transition starts.
 */
public class AnimatorWrapper extends Animator {

    private final Animator animator;
    private final Map<AnimatorListener, AnimatorListener> listeners = new HashMap<>();

    public AnimatorWrapper(Animator animator) {
        this.animator = animator;
    }

    @Override
    public void addListener(final AnimatorListener listener) {
        AnimatorListener wrapper = new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(AnimatorWrapper.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(AnimatorWrapper.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(AnimatorWrapper.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat(AnimatorWrapper.this);
            }
        };
        if (!listeners.containsKey(listener)) {
            listeners.put(listener, wrapper);
            animator.addListener(wrapper);
        }
    }

    @Override
    public void removeListener(AnimatorListener listener) {
        AnimatorListener wrapper = listeners.remove(listener);
        if (wrapper != null) {
            animator.removeListener(wrapper);
        }
    }

    @Override
    public void removeAllListeners() {
        listeners.clear();
        animator.removeAllListeners();
    }

    @Override
    public ArrayList<AnimatorListener> getListeners() {
        return new ArrayList<>(listeners.keySet());
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void end() {
        animator.end();
    }

    @Override
    public long getStartDelay() {
        return animator.getStartDelay();
    }

    @Override
    public void setStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
    }

    @Override
    public Animator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    @Override
    public long getDuration() {
        return animator.getDuration();
    }

    @Override
    public void setInterpolator(TimeInterpolator value) {
        animator.setInterpolator(value);
    }

    @Override
    public TimeInterpolator getInterpolator() {
        return animator.getInterpolator();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public boolean isStarted() {
        return animator.isStarted();
    }

    @Override
    public void setTarget(Object target) {
        animator.setTarget(target);
    }

    @Override
    public void setupStartValues() {
        animator.setupStartValues();
    }

    @Override
    public void setupEndValues() {
        animator.setupEndValues();
    }
}
