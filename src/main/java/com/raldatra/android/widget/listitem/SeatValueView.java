/*
 * A radio-style row for any seat preference other than "close_to", showing a title, a description,
 * a radio that mirrors the selection and a progress spinner. bind stores the option, fills the
 * texts, sets enablement from isDisabled and then checks the radio when the option matches the
 * group's seat preference. A row click reports the option to the listener; for "at_positions" it
 * first shows the spinner and disables the row until hideLoading is called. Accessibility events
 * and node info present the whole row as a checkable radio button that carries the inner radio's
 * state.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.SegmentOptionsFragment;
import com.raldatra.android.http.model.TransitFilters;
import com.raldatra.android.widget.RadioButton;
import com.raldatra.android.widget.TextViewHelper;

public final class SeatValueView extends RelativeLayout implements OptionItem<TransitFilters> {

    private TextView titleView;
    private TextView descriptionView;
    private ProgressBar progressBar;
    private RadioButton radioButton;

    /**
     * Set by bind; the click listener and updateSelection both read value.value, so they need bind
     * to have run first.
     */
    private TransitFilters value;

    private OptionItemListener<TransitFilters> callback;

    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (callback != null) {
                // Only "at_positions" enters the loading state, and the row stays disabled after
                // the callback returns until someone calls hideLoading.
                if ("at_positions".equals(value.value)) {
                    showLoading();
                }

                callback.onItemClick(value);
            }
        }
    };

    public SeatValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static SeatValueView create(Context context, ViewGroup parent, OptionItemListener<TransitFilters> callback) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final SeatValueView view = (SeatValueView) inflater.inflate(R.layout.list_item_seat_value, parent, false);
        view.setCallback(callback);
        return view;
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        setEnabled(false);
    }

    @Override
    public void updateSelection(SegmentOptionsFragment.OptionGroup segmentOption) {
        // Checked when this option's value equals the group's seat preference, so at most the
        // matching row is checked.
        radioButton.setChecked(value.value.equals(segmentOption.seatPreference));
    }

    /**
     * Sets enabled to true whatever the bound option's isDisabled says, then hides the spinner.
     */
    public void hideLoading() {
        setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public TransitFilters getOptionValue() {
        return value;
    }

    @Override
    public void bind(TransitFilters option, SegmentOptionsFragment.OptionGroup segmentOption) {
        // Rejects "close_to" before any field is touched, so a failed bind leaves the previous
        // option in place.
        if ("close_to".equals(option.value)) {
            throw new IllegalArgumentException("The Seat parameter must not have a Seat.CLOSE_TO value");
        }

        this.value = option;

        TextViewHelper.setTextOrHide(titleView, value.title);
        TextViewHelper.setTextOrHide(descriptionView, value.description);

        // Runs before updateSelection; the overridden setEnabled passes isDisabled on to the radio
        // and both text views.
        setEnabled(!value.isDisabled);

        updateSelection(segmentOption);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        radioButton = (RadioButton) findViewById(R.id.radio);
        // The radio only mirrors state; clicks go to the whole row, and no state is saved so
        // restore cannot override updateSelection.
        radioButton.setClickable(false);
        radioButton.setSaveEnabled(false);

        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        // Must follow all four lookups, because it calls setEnabled, which touches radioButton,
        // titleView and descriptionView; each row starts enabled with the spinner gone.
        hideLoading();

        setOnClickListener(clickListener);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // The row reports itself as a RadioButton and takes the checked state from the inner
        // radio, since the row itself keeps none.
        event.setClassName(android.widget.RadioButton.class.getName());
        event.setChecked(radioButton.isChecked());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(android.widget.RadioButton.class.getName());
        // Marks the node checkable so the checked flag below is announced as a radio state.
        info.setCheckable(true);
        info.setChecked(radioButton.isChecked());
    }

    @Override
    public View getView() {
        return this;
    }

    public void setCallback(OptionItemListener<TransitFilters> callback) {
        this.callback = callback;
    }

    /**
     * Passes the state to the radio and both texts so that they take their disabled look together
     * with the row.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        radioButton.setEnabled(enabled);
        titleView.setEnabled(enabled);
        descriptionView.setEnabled(enabled);
    }
}
