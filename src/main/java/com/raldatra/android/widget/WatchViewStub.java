/*
 * A screen placeholder that inflates the layout named by its android:layout attribute into itself
 * the first time it is attached to a window, then calls its listener. The attribute is read once
 * in the constructor. setOnLayoutInflatedListener and onAttachedToWindow share the inflated flag,
 * so the listener is called whether it was set before or after the inflation.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A watch screen's placeholder: once attached to its window it inflates the layout named by its
 * {@code android:layout} attribute into itself and tells its listener, which can then look up the
 * views of that layout.
 */
public class WatchViewStub extends FrameLayout {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    /** Told once the stub's layout is inflated. */
    public interface InflatedListener {
        void onInflated(WatchViewStub stub);
    }

    private final int layoutId;
    private InflatedListener listener;
    private boolean inflated;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is looked up in the Android namespace, and 0 stands for no layout: a missing
        // attribute or a null attrs gives 0, and then onAttachedToWindow never inflates anything.
        layoutId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "layout", 0);
    }

    /** A listener set after the inflation is told at once. */
    public void setOnLayoutInflatedListener(InflatedListener listener) {
        this.listener = listener;
        // A listener set before attachment waits for onAttachedToWindow to call it; one set later
        // is called right here. A null listener just clears the old one.
        if (inflated && listener != null) {
            listener.onInflated(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag stops a second attach from inflating the layout a second time.
        if (inflated || layoutId == 0) {
            return;
        }
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        // The flag is set before the listener runs, so if the listener sets a listener again, that
        // one is also called at once.
        inflated = true;
        if (listener != null) {
            listener.onInflated(this);
        }
    }
}
