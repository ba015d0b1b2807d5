/*
 * CheckableImageView that shows the single-choice indicator drawable. It reports itself to
 * accessibility services as a platform RadioButton.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.raldatra.android.R;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.widget.tint.DrawableTinter;

public class RadioButton extends CheckableImageView {

    /**
     * A one-entry attribute array, so the theme's single-choice indicator is read at index 0.
     */
    private static final int[] CHOICE_INDICATOR_ATTRS = {android.R.attr.listChoiceIndicatorSingle};

    public RadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctRadioButtonStyle);
    }

    public RadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Where drawable tinting is supported, the theme's listChoiceIndicatorSingle drawable is
        // used directly. Otherwise the bundled btn_radio drawable is loaded through
        // DrawableTinter.
        if (BuildVersion.supportsDrawableTint()) {
            TypedArray a = null;
            try {
                // Read from the context's theme alone, without the XML attributes or defStyleAttr.
                a = context.obtainStyledAttributes(CHOICE_INDICATOR_ATTRS);
                setImageDrawable(a.getDrawable(0));
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        } else {
            setImageDrawable(DrawableTinter.loadDrawable(context, R.drawable.btn_radio));
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // The platform RadioButton class name lets accessibility services announce this view as a
        // radio button rather than an image.
        event.setClassName(android.widget.RadioButton.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Node info carries the same class name, so it matches the event.
        info.setClassName(android.widget.RadioButton.class.getName());
    }
}
