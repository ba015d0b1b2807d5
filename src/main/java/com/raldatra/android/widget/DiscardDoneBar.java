package com.raldatra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;

/** A bottom bar with discard/done buttons. */
public class DiscardDoneBar extends FrameLayout {

    /** Callback interface for receiving notifications of a click on the buttons. */
    public interface OnDiscardDoneBarClickListener {

        /** Called when the discard button has been clicked. */
        void onDiscard(DiscardDoneBar bar);

        /** Called when the done button has been clicked. */
        void onDone(DiscardDoneBar bar);
    }

    /**
     * Clicks from both buttons go to one listener, which routes them by view identity. Clicks are
     * dropped while no listener is set.
     */
    private final View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                if (view == discardButton) {
                    listener.onDiscard(DiscardDoneBar.this);
                } else if (view == doneButton) {
                    listener.onDone(DiscardDoneBar.this);
                }
            }
        }
    };

    private View progressView;

    private LinearLayout buttonContainer;

    private View discardButton;

    private View doneButton;

    private TextView doneInnerText;

    private OnDiscardDoneBarClickListener listener;

    public DiscardDoneBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscardDoneBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is merged into this view, so the findViewById calls below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.discard_done_bar_merge, this, true);

        progressView = findViewById(R.id.discard_done_bar_progress);
        buttonContainer = (LinearLayout) findViewById(R.id.discard_done_bar_button_container);
        discardButton = findViewById(R.id.discard_done_bar_discard);
        doneButton = findViewById(R.id.discard_done_bar_done);
        doneInnerText = (TextView) findViewById(R.id.discard_done_bar_done_inner);

        discardButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
    }

    /**
     * Enables or disables the "Done" button.
     *
     * @param enabled True to enable the "Done" button, false to disable it.
     *
     * @see View#setEnabled(boolean)
     */
    public void setDoneEnabled(boolean enabled) {
        doneButton.setEnabled(enabled);
        // The inner text is enabled as well, so its text color follows the button's enabled state.
        doneInnerText.setEnabled(enabled);
    }

    /**
     * Enable or disable the divider after the last button.
     */
    public void setEndDividerEnabled(boolean enabled) {
        // Keeps the other divider flags and changes only the END bit.
        final int dividers = buttonContainer.getShowDividers();
        if (enabled) {
            buttonContainer.setShowDividers(dividers | LinearLayout.SHOW_DIVIDER_END);
        } else {
            buttonContainer.setShowDividers(dividers & ~LinearLayout.SHOW_DIVIDER_END);
        }
    }

    /**
     * Sets whether or not this bar is showing a loading state or not.
     */
    public void setLoading(boolean loading) {
        // Buttons and progress view are exclusive, so the buttons can't be clicked while loading.
        if (loading) {
            buttonContainer.setVisibility(GONE);
            progressView.setVisibility(VISIBLE);
        } else {
            buttonContainer.setVisibility(VISIBLE);
            progressView.setVisibility(GONE);
        }
    }

    /**
     * Register a callback to be invoked when the buttons are clicked.
     *
     * @param listener The callback that will run.
     */
    public void setOnDiscardDoneBarClickListener(OnDiscardDoneBarClickListener listener) {
        this.listener = listener;
    }
}
