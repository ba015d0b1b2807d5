package com.raldatra.android.animation;

import android.util.Property;

/**
 * A named integer property of a view, for object animators (e.g. a colour animated with
 * {@code ObjectAnimator.ofInt} and an ARGB evaluator).
 */
public abstract class IntegerProperty<T> extends Property<T, Integer> {

    public IntegerProperty(String name) {
        super(Integer.class, name);
    }
}
