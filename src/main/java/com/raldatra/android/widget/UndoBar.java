/*
 * A bar with a message and one action button, driven by package-level setters. While locked it
 * takes no touches at all; otherwise each event is first reported to the touch listener and then
 * dispatched as usual. A non-null undo listener makes the button clickable and reports clicks.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;

public class UndoBar extends LinearLayout {

    interface UndoListener {
        void onUndo(UndoBar v);
    }

    private TouchListener touchListener;

    private Button actionButton;
    private TextView messageView;

    private boolean locked;

    public UndoBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UndoBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false means neither the children nor the touch listener see the event.
        if (locked) {
            return false;
        }

        if (touchListener != null) {
            // Called before the children handle the event, so the listener also sees touches the
            // button consumes.
            touchListener.onTouch(event);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both ids must exist in the inflated layout; setEnabled, setMessage and
        // setOnUndoBarListener use these fields and need inflation to have finished.
        messageView = (TextView) findViewById(R.id.undo_bar_message);
        actionButton = (Button) findViewById(R.id.undo_bar_button);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        messageView.setEnabled(enabled);
        actionButton.setEnabled(enabled);
    }

    void setLocked(boolean l) {
        locked = l;
    }

    void setMessage(CharSequence charSequence) {
        messageView.setText(charSequence);
    }

    void setOnDispatchTouchListener(TouchListener l) {
        touchListener = l;
    }

    void setOnUndoBarListener(final UndoListener l) {
        // Set/clear the listener to enable/disable the "clickable" state of the view
        final boolean enable = l != null;

        // Passing null removes the click handler and makes the button non-clickable, so taps on it
        // report nothing.
        actionButton.setOnClickListener(!enable ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onUndo(UndoBar.this);
            }
        });
        // Set clickable true if the listener is not null, false otherwise
        actionButton.setClickable(enable);
    }

}
