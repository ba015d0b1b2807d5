package com.raldatra.android.animation;

import android.util.Property;

/**
 * A named float property of a view, for object animators.
 */
public abstract class FloatProperty<T> extends Property<T, Float> {

    public FloatProperty(String name) {
        super(Float.class, name);
    }
}
