/*
 * Stepper that keeps an integer value between a minimum and maximum, with subtract and add buttons
 * around a text view showing it. Button clicks step the value by one, clamp it, update which
 * buttons are enabled and notify the listener. setValue, setMinValue and setMaxValue change the
 * value without notifying. After each layout that changes size, the left half of the view is
 * mapped to the subtract button and the right half to the add button through TouchDelegates in one
 * TouchDelegateGroup.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.view.TouchDelegateGroup;
import com.raldatra.android.widget.tint.DrawableTinter;

public class QuantityPicker extends LinearLayout {

    public interface QuantityChangedListener {

        /**
         * @param pickerView The picker whose value changed.
         * @param oldValue   The old value.
         * @param newValue   The new value.
         */
        void onQuantityChanged(QuantityPicker pickerView, int oldValue, int newValue);
    }

    /** Listener to be notified when the value of the picker changes. */
    private QuantityChangedListener quantityChangedListener;

    /**
     * Hit areas given to the TouchDelegates; both are empty until the first onLayout fills them.
     */
    private final Rect addHitRect = new Rect();

    private final Rect subtractHitRect = new Rect();

    private final ImageView addButton;

    private final ImageView subtractButton;

    private final TouchDelegateGroup touchDelegateGroup;

    private final TextView valueView;

    private TouchDelegate addTouchDelegate;

    private TouchDelegate subtractTouchDelegate;

    /**
     * -1 never equals a real size, so the first onLayout always computes the hit rects.
     */
    private int lastWidth = -1;

    private int lastHeight = -1;

    private int minValue;

    private int maxValue;

    /**
     * With minValue and maxValue both starting at 0, the range is 0..0 until a setter widens it.
     */
    private int value; /* 0 by default */

    private final View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == addButton) {
                // Each click moves the value by one, and setValueInternal then clamps it. For
                // example with range 0..5 and value 5, add gives 6, which clamps back to 5, so no
                // change is reported.
                setValueInternal(value + 1, true);
            } else if (v == subtractButton) {
                setValueInternal(value - 1, true);
            }
        }
    };

    public QuantityPicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctQuantityPickerStyle);
    }

    public QuantityPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.quantity_picker_merge, this, true);
        addButton = findViewById(R.id.add);
        addButton.setOnClickListener(clickListener);

        subtractButton = findViewById(R.id.subtract);
        subtractButton.setOnClickListener(clickListener);

        valueView = findViewById(R.id.value);

        // The group acts as this view's single touch delegate and passes events to the per-button
        // delegates it holds.
        touchDelegateGroup = new TouchDelegateGroup(this);

        // Builds delegates with the still-empty rects so the group is populated before the first
        // layout.
        updateTouchDelegates();
        setTouchDelegate(touchDelegateGroup);

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.QUANTITY_PICKER, defStyleAttr, 0);
            // Where the platform supports drawable tinting the style's drawables are used as they
            // are. Otherwise the resource ids are loaded through DrawableTinter. Index 1 is the
            // subtract drawable and index 0 the add drawable.
            if (BuildVersion.supportsDrawableTint()) {
                Drawable value = a.getDrawable(1);
                if (value != null) {
                    setSubtractDrawable(value);
                }

                value = a.getDrawable(0);
                if (value != null) {
                    setAddDrawable(value);
                }
            } else {
                int res = a.getResourceId(1, 0);
                if (res != 0) {
                    setSubtractDrawable(DrawableTinter.loadDrawable(context, res));
                }

                res = a.getResourceId(0, 0);
                if (res != 0) {
                    setAddDrawable(DrawableTinter.loadDrawable(context, res));
                }
            }
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    private void clampValue() {
        // The maximum is applied last. For example with range 1..4, 7 becomes max(7,1)=7 and then
        // min(7,4)=4, and -2 becomes 1.
        this.value = Math.min(Math.max(value, minValue), maxValue);
    }

    /**
     * Compares against the clamped value, so a step that clamps back to the old value sends no
     * callback.
     */
    private void notifyValueChanged(int oldValue) {
        if (oldValue != value && quantityChangedListener != null) {
            quantityChangedListener.onQuantityChanged(this, oldValue, value);
        }
    }

    /**
     * Skips all work when the requested value equals the current one. Otherwise it stores and
     * clamps the value, refreshes the buttons and text, and notifies only when notify is true and
     * the clamped value differs from the old one.
     */
    private void setValueInternal(int value, boolean notify) {
        if (value != this.value) {
            int oldValue = this.value;
            this.value = value;
            clampValue();
            updateState();
            valueView.setText(String.valueOf(this.value));
            if (notify) {
                notifyValueChanged(oldValue);
            }
        }
    }

    private void updateState() {
        boolean enabled = isEnabled();
        valueView.setEnabled(enabled);
        // Each button is enabled only while the whole picker is enabled and a step in its
        // direction is possible. For example with range 0..3 and value 0, subtract is disabled and
        // add enabled.
        subtractButton.setEnabled(enabled && value > minValue);
        addButton.setEnabled(enabled && value < maxValue);

        // The buttons follow the picker's clickable flag, so making the picker non-clickable also
        // stops button clicks.
        boolean clickable = isClickable();
        addButton.setClickable(clickable);
        subtractButton.setClickable(clickable);
    }

    /**
     * Old delegates are removed before new ones are added, so the group never holds stale entries
     * for the same button.
     */
    private void updateTouchDelegates() {
        if (null != addTouchDelegate) {
            touchDelegateGroup.removeDelegate(addTouchDelegate);
        }

        if (null != subtractTouchDelegate) {
            touchDelegateGroup.removeDelegate(subtractTouchDelegate);
        }

        addTouchDelegate = new TouchDelegate(addHitRect, addButton);
        subtractTouchDelegate = new TouchDelegate(subtractHitRect, subtractButton);
        touchDelegateGroup.addDelegate(addTouchDelegate);
        touchDelegateGroup.addDelegate(subtractTouchDelegate);
    }

    public Drawable getAddDrawable() {
        return addButton.getDrawable();
    }

    public Drawable getSubtractDrawable() {
        return subtractButton.getDrawable();
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Splits the view in half. For a width of 200 and height of 48, subtract covers x 0..100
        // and add covers 100..200; with a width of 201 the add side gets the extra pixel.
        int width = right - left;
        int height = bottom - top;
        // Delegates are rebuilt only when the size actually changes, not on every layout pass.
        if (width != lastWidth || height != lastHeight) {
            lastWidth = width;
            lastHeight = height;

            subtractHitRect.set(0, 0, width / 2, height);
            addHitRect.set(width / 2, 0, width, height);
            updateTouchDelegates();
        }
    }

    /**
     * @param resId The drawable resource identifier.
     * @see #setAddDrawable(android.graphics.drawable.Drawable)
     */
    public void setAddDrawable(@DrawableRes int resId) {
        // The resource is resolved with the context's theme, so theme attributes inside the
        // drawable are applied.
        setAddDrawable(ResourcesCompat.getDrawable(getResources(), resId, getContext().getTheme()));
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        updateState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateState();
    }

    public void setMaxValue(int value) {
        // Negative maximums become 0. If the new maximum is below the minimum, the minimum moves
        // down too: with minimum 3, setMaxValue(1) leaves the range 1..1 and the value 1. The
        // listener is not notified.
        value = Math.max(value, 0);
        if (maxValue != value) {
            if (value < minValue) {
                minValue = value;
            }
            maxValue = value;
            clampValue();
            updateState();
            valueView.setText(String.valueOf(this.value));
        }
    }

    public void setMinValue(int value) {
        // Negative minimums become 0. A minimum above the maximum raises the maximum too: with
        // maximum 3, setMinValue(5) gives the range 5..5 and the value 5, without notifying.
        value = Math.max(value, 0);
        if (minValue != value) {
            if (value > maxValue) {
                maxValue = value;
            }
            minValue = value;
            clampValue();
            updateState();
            valueView.setText(String.valueOf(this.value));
        }
    }

    /**
     * Set the listener to be notified upon selected value change.
     *
     * @param listener The listener.
     */
    public void setOnQuantityChangedListener(QuantityChangedListener listener) {
        quantityChangedListener = listener;
    }

    /**
     * @param resId The drawable resource identifier.
     * @see #setSubtractDrawable(android.graphics.drawable.Drawable)
     */
    public void setSubtractDrawable(@DrawableRes int resId) {
        setSubtractDrawable(ResourcesCompat.getDrawable(getResources(), resId, getContext().getTheme()));
    }

    /**
     * Programmatic change: out-of-range values are clamped silently and the listener is not
     * called.
     */
    public void setValue(int value) {
        setValueInternal(value, false);
    }

    public void setAddDrawable(Drawable value) {
        addButton.setImageDrawable(value);
    }

    /**
     * Sets the drawable shown on the subtract button.
     *
     * @param drawable the drawable.
     */
    public void setSubtractDrawable(Drawable drawable) {
        subtractButton.setImageDrawable(drawable);
    }
}
