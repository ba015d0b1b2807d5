/*
 * Shows a check box next to a title as one list row. The children come from a merge layout
 * inflated into this view, and the row reports itself to accessibility services as a check box.
 * The check box follows the row's activated state, so a list that activates the chosen row also
 * checks its box. The enabled state is passed down to both children.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.Styleable;
import com.raldatra.android.widget.CheckBox;

public final class SimpleCheckableView extends LinearLayout {

    /**
     * Both children are looked up once in the constructor after inflation, and every other method
     * expects them to be present.
     */
    private CheckBox checkBox;
    private TextView title;

    public SimpleCheckableView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctSimpleCheckableViewStyle);
    }

    public SimpleCheckableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Passing this view as root with attach set to true makes the merge layout's children
        // direct children of this LinearLayout. This must happen before the findViewById lookups
        // below.
        LayoutInflater.from(context).inflate(R.layout.list_item_simple_checkable_merge, this, true);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        checkBox = (CheckBox) findViewById(R.id.check_box);
        title = (TextView) findViewById(R.id.title);

        TypedArray a = null;
        try {
            // The attribute at index 0 of the Styleable array is read as the initial title, and
            // defStyle supplies defaults when the XML sets none.
            a = context.obtainStyledAttributes(attrs, Styleable.SimpleCheckableView, defStyle, 0);
            if (a != null) {
                setText(a.getString(0));
            }
        } finally {
            if (a != null) {
                // Recycling in finally returns the TypedArray even if setText throws.
                a.recycle();
            }
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        // Reporting the framework CheckBox class name makes accessibility services announce the
        // row as a check box rather than as a layout.
        event.setClassName(android.widget.CheckBox.class.getName());
        event.setChecked(checkBox.isChecked());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        info.setClassName(android.widget.CheckBox.class.getName());
        info.setCheckable(true);
        info.setChecked(checkBox.isChecked());
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // Copies the activated state into the check box, so the two match after each call.
        checkBox.setChecked(activated);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        checkBox.setEnabled(enabled);
        title.setEnabled(enabled);
    }

    public void setText(CharSequence text) {
        title.setText(text);
    }
}
