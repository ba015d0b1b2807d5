package com.raldatra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.raldatra.android.util.LocaleUtils;

/**
 * A simple {@link FrameLayout} extension that ignores the pressed state while clickable, except on tablets.
 */
public class EnhancedFrameLayout extends FrameLayout {

    public EnhancedFrameLayout(Context context) {
        super(context);
    }

    public EnhancedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Tablets keep the standard pressed behaviour.
        if (LocaleUtils.isTablet(getContext())) {
            // Original behavior
            super.setPressed(pressed);
        } else if (pressed && (isClickable() || isLongClickable())) {
            // Do not allow this behavior on phones
            return;
        } else {
            super.setPressed(pressed);
        }
    }
}
