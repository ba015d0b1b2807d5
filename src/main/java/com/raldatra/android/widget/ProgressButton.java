/*
 * ProgressLabel with its own default style attribute and its own inflated layout.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.raldatra.android.R;

public class ProgressButton extends ProgressLabel {

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctProgressButtonStyle);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The superclass constructor calls this, so it must not use fields of this class.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.progress_button_merge;
    }
}
