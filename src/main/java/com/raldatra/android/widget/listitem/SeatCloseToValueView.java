/*
 * A checkable option row for the "close_to" seat preference, with two text inputs for a car number
 * and a seat number. bind stores the option, sets title and enablement, then calls
 * updateSelection, which checks the row when the option matches the group's seat preference and
 * copies the group's car and seat into the inputs. A row click reports the option to the listener,
 * and each edit to either input reports both current values, but only while the row is checked.
 * The text watcher is added on window attach and removed on detach, and updateSelection detaches
 * it around its own setText calls.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldatra.android.R;
import com.raldatra.android.SegmentOptionsFragment;
import com.raldatra.android.http.model.TransitFilters;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.RadioOptionView;

public final class SeatCloseToValueView extends RadioOptionView implements OptionItem<TransitFilters> {

    public interface CloseToListener extends OptionItemListener<TransitFilters> {

        /**
         * Called with both inputs' current values together on every edit, not only the field that
         * changed.
         */
        void onCloseToChanged(TransitFilters option, String carNumber, String seatNumber);
    }

    /**
     * Set by bind; updateSelection and both listeners read it, so they need bind to have run
     * first.
     */
    private TransitFilters value;

    private CloseToListener callback;

    private FloatingHintEditText closeToCarInput;
    private FloatingHintEditText closeToSeatInput;

    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onItemClick(value);
            }
        }
    };

    /**
     * One watcher instance is shared by both inputs, so an edit in either sends the same car and
     * seat pair.
     */
    private final TextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // canNotify ties reporting to the checked state, so typing into an unchecked row sends
            // nothing.
            if (callback != null && canNotify()) {
                final String carNumber = closeToCarInput.getTextAsNullableString();
                final String seatNumber = closeToSeatInput.getTextAsNullableString();
                callback.onCloseToChanged(value, carNumber, seatNumber);
            }
        }
    };

    public SeatCloseToValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static SeatCloseToValueView create(Context context, ViewGroup parent, CloseToListener callback) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final SeatCloseToValueView view = (SeatCloseToValueView) inflater.inflate(R.layout.list_item_seat_close_to_value, parent, false);
        view.setCallback(callback);
        return view;
    }

    @Override
    public void updateSelection(SegmentOptionsFragment.OptionGroup segmentOption) {
        SegmentOptionsFragment.OptionGroup.SeatChoice closeToSeat = segmentOption.closeToSeat;

        // Checked when this option's value equals the group's seat preference.
        setChecked(value.value.equals(segmentOption.seatPreference));

        // The watcher is removed before each setText so that filling the inputs from the model is
        // not reported back as a user edit, then re-added; a null closeToSeat clears both inputs.
        closeToCarInput.removeTextWatcher(textWatcher);
        closeToCarInput.setText(closeToSeat != null ? closeToSeat.carNumber : null);
        closeToCarInput.addTextWatcher(textWatcher);

        closeToSeatInput.removeTextWatcher(textWatcher);
        closeToSeatInput.setText(closeToSeat != null ? closeToSeat.seatNumber : null);
        closeToSeatInput.addTextWatcher(textWatcher);
    }

    @Override
    public TransitFilters getOptionValue() {
        return value;
    }

    public boolean canNotify() {
        return isChecked();
    }

    @Override
    public void bind(TransitFilters option, SegmentOptionsFragment.OptionGroup segmentOption) {
        // Only the "close_to" option is accepted here; any other value throws before any state
        // changes.
        if (!"close_to".equals(option.value)) {
            throw new IllegalArgumentException("The Seat parameter must have a Seat.CLOST_TO value");
        }

        // value must be set before updateSelection, which dereferences it.
        this.value = option;

        setText(value.title);
        setEnabled(!value.isDisabled);

        // updateSelection runs last so its setText calls see the new value and enablement.
        updateSelection(segmentOption);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The inputs are assigned in onFinishInflate, so these null checks cover a view attached
        // before inflation finished.
        if (closeToCarInput != null) {
            closeToCarInput.addTextWatcher(textWatcher);
        }
        if (closeToSeatInput != null) {
            closeToSeatInput.addTextWatcher(textWatcher);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (closeToCarInput != null) {
            closeToCarInput.removeTextWatcher(textWatcher);
        }
        if (closeToSeatInput != null) {
            closeToSeatInput.removeTextWatcher(textWatcher);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        closeToCarInput = (FloatingHintEditText) findViewById(R.id.close_to_car);
        closeToSeatInput = (FloatingHintEditText) findViewById(R.id.close_to_seat);

        setOnClickListener(clickListener);
    }

    @Override
    public View getView() {
        return this;
    }

    public void setCallback(CloseToListener callback) {
        this.callback = callback;
    }

    /**
     * Also enables or disables both inputs; they are assigned in onFinishInflate, so a call before
     * that would dereference null.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        closeToCarInput.setEnabled(enabled);
        closeToSeatInput.setEnabled(enabled);
    }
}
