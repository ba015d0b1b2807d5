/*
 * Check box built on CheckableImageView. Its indicator comes from the theme's multiple-choice list
 * indicator when BuildVersion reports theme drawable support, and otherwise from a bundled
 * drawable loaded through DrawableTinter.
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

/**
 * Simple {@link CheckableImageView} which behaves and is announced as a check box.
 */
@SuppressWarnings("Deprecation")
public class CheckBox extends CheckableImageView {

    /**
     * The one theme attribute read in the constructor; index 0 of the styled array refers to it.
     */
    private static final int[] MULTIPLE_CHOICE_ATTR = {android.R.attr.listChoiceIndicatorMultiple};

    public CheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctCheckBoxStyle);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (BuildVersion.supportsThemeDrawables()) {
            // The typed array is recycled in finally, so it is released even if reading the
            // drawable throws.
            TypedArray ta = null;
            try {
                ta = context.obtainStyledAttributes(MULTIPLE_CHOICE_ATTR);
                setImageDrawable(ta.getDrawable(0));
            } finally {
                if (ta != null) {
                    ta.recycle();
                }
            }
        } else {
            setImageDrawable(DrawableTinter.loadDrawable(context, R.drawable.btn_check));
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reporting the platform CheckBox class name lets accessibility services announce this
        // view as a check box; the node info below reports the same name.
        event.setClassName(android.widget.CheckBox.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(android.widget.CheckBox.class.getName());
    }
}
