/*
 * Puts a Spinner inside the floating-hint base view, with the hint in its floating state from the
 * start and a spinner background drawable. createControl inflates the Spinner with one of two
 * themes, chosen by a styled boolean, and adds it to the container. The constructor then keeps it
 * through getControl, and the public methods pass their calls straight to it.
 */
package com.raldatra.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.widget.tint.DrawableTinter;

/**
 * An implementation of a spinner that conforms to the Material design guidelines.
 */
public class FloatingHintSpinner extends FloatingHintBase<Spinner> {

    /**
     * The same instance that createControl inflated; the constructor reads it back through
     * getControl.
     */
    private final Spinner spinner;

    public FloatingHintSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctFloatingHintSpinnerStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatingHintSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.spinner = getControl();

        // Active from construction onward; nothing in this class turns it off.
        setFloatingHintActive(true);

        // On older versions, the same drawable is loaded through DrawableTinter.loadDrawable
        // rather than set as a plain resource.
        if (BuildVersion.isLollipopOrAbove()) {
            setBackgroundResource(R.drawable.spinner_material);
        } else {
            setBackground(DrawableTinter.loadDrawable(context, R.drawable.spinner_material));
        }
    }

    @Override
    protected Spinner createControl(Context context, ViewGroup container, AttributeSet attrs, int defStyle) {
        final ContextThemeWrapper themedContext;

        TypedArray a = null;
        try {
            // Index 0 of FLOATING_HINT_SPINNER chooses the NoDivider theme and defaults to false.
            // The finally block recycles the array even if reading it throws.
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.FLOATING_HINT_SPINNER, defStyle, 0);
            if (a != null && a.getBoolean(0, false)) {
                themedContext = new ContextThemeWrapper(context, R.style.Theme_CaptainTrain_Spinner_NoDivider);
            } else {
                themedContext = new ContextThemeWrapper(context, R.style.Theme_CaptainTrain_Spinner);
            }
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        // Inflating through the themed context is what applies the chosen theme to the Spinner.
        // Passing container with attachToRoot false gives the Spinner its layout params; it is
        // then added explicitly.
        final LayoutInflater inflater = LayoutInflater.from(themedContext);
        final Spinner view = (Spinner) inflater.inflate(R.layout.floating_hint_spinner, container, false);

        container.addView(view);

        return view;
    }

    public Object getSelectedItem() {
        return spinner.getSelectedItem();
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }
}
