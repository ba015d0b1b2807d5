/*
 * Shows a Button inside a FloatingHintBase whose floating hint is raised whenever the button has
 * text, driven by a text watcher attached in the constructor. createControl inflates the button
 * from its own layout and adds it to the container. The constructor then applies the hint from
 * styled attributes and a spinner-style background. Instance state is saved as a Bundle holding
 * the base state and the button's text, and is restored from the same shape.
 */
package com.raldatra.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.widget.tint.DrawableTinter;

/**
 * A {@link FloatingHintBase} for an {@link android.widget.Button}.
 */
public class FloatingHintButton extends FloatingHintBase<Button> {

    /**
     * Only onTextChanged is overridden, and it lowers the hint as soon as the text becomes empty,
     * as after setText("").
     */
    private final TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setFloatingHintActive(!TextUtils.isEmpty(s));
        }
    };

    private final Button button;

    public FloatingHintButton(Context context) {
        this(context, null);
    }

    public FloatingHintButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctFloatingHintButtonStyle);
    }

    @TargetApi(21)
    public FloatingHintButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        button = getControl();
        button.addTextChangedListener(textWatcher);

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.FLOATING_HINT_BUTTON, defStyle, 0);
            if (a == null) {
                return;
            }

            setHint(a.getString(0));
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        if (BuildVersion.isLollipopOrLater()) {
            setBackgroundResource(R.drawable.spinner_material);
        } else {
            setBackground(DrawableTinter.loadDrawable(context, R.drawable.spinner_material));
        }
    }

    @Override
    protected Button createControl(Context context, ViewGroup container, AttributeSet attrs, int defStyle) {
        // With attachToRoot false, the layout params come from container but the returned view is
        // the Button itself, so it is attached explicitly with addView.
        final Button button = (Button) LayoutInflater.from(context).inflate(
                R.layout.floating_hint_button, container, false);
        container.addView(button);
        return button;
    }

    /*
    MAIN API
     */

    public CharSequence getText() {
        return button.getText();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked; any other state goes to the base unchanged. Setting the text
        // re-fires the watcher, so the floating hint follows the restored text.
        if (state instanceof Bundle) {
            final Bundle was = (Bundle) state;
            final String text = was.getString("userText");
            state = was.getParcelable("superState");
            getControl().setText(text);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle now = new Bundle();
        now.putParcelable("superState", super.onSaveInstanceState());
        // The text is stored as a plain String, so any spans on it are not kept.
        now.putString("userText", getControl().getText().toString());
        return now;
    }

    public void setHint(CharSequence hintText) {
        button.setHint(hintText);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        button.setOnClickListener(l);
    }

    public void setText(CharSequence text) {
        button.setText(text);
    }

    public void setHint(int resId) {
        button.setHint(resId);
    }
}
