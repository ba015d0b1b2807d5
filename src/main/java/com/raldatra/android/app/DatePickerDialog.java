/*
 * A confirm/cancel dialog around the custom DatePicker that reports to its Listener either the
 * chosen date or, for an optional date left empty, a cleared date. The picker's year, month, day
 * and both optional-date flags are written to the dialog's saved state and put back into the
 * picker when the dialog is recreated.
 */
package com.raldatra.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.raldatra.android.R;
import com.raldatra.android.widget.DatePicker;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final Listener listener;
    private final DatePicker datePicker;

    public DatePickerDialog(Context context, Listener callBack, int year, int monthOfYear, int dayOfMonth,
                            boolean isDateOptional, int optionalDateText) {
        super(context);
        listener = callBack;

        // Buttons
        setButton(BUTTON_POSITIVE, context.getText(R.string.ui_ok), this);
        // Cancel only dismisses, so onClick below receives the OK button alone.
        setButton(BUTTON_NEGATIVE, context.getText(R.string.ui_cancel), (DialogInterface.OnClickListener) null);

        // Content view
        View view = getLayoutInflater().inflate(R.layout.date_picker_dialog, null, false);

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.init(year, monthOfYear, dayOfMonth, isDateOptional, null);
        // The text is applied only when positive; 0, which the short
        // DatePickerDialogFragment.newInstance passes, leaves the picker's text as it is.
        if (optionalDateText > 0) {
            datePicker.setDateOptionalText(optionalDateText);
        }
        setView(view);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            datePicker.clearFocus();
            // A mandatory date is always reported as set; an optional one is reported as set only
            // if the picker holds a date, and as cleared otherwise.
            if (!datePicker.isDateOptional() || datePicker.hasDate()) {
                listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            } else {
                listener.onDateCleared(datePicker);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // These keys match those written in onSaveInstanceState; the month stays in the picker's
        // 0-11 form, so no conversion is needed.
        int year = savedInstanceState.getInt("state:year");
        int month = savedInstanceState.getInt("state:month");
        int day = savedInstanceState.getInt("state:day");
        boolean isDateOptional = savedInstanceState.getBoolean("state:isDateOptional");
        boolean hasDate = savedInstanceState.getBoolean("state:hasDate");

        datePicker.restore(year, month, day, isDateOptional, hasDate, null);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("state:year", datePicker.getYear());
        state.putInt("state:month", datePicker.getMonth());
        state.putInt("state:day", datePicker.getDayOfMonth());
        state.putBoolean("state:isDateOptional", datePicker.isDateOptional());
        state.putBoolean("state:hasDate", datePicker.hasDate());

        return state;
    }

    public interface Listener {

        /**
         * @param view        The view associated with this listener.
         * @param year        The year that was set.
         * @param monthOfYear The month that was set (0-11), as in {@link java.util.Calendar}.
         * @param dayOfMonth  The day of the month that was set.
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);

        void onDateCleared(DatePicker view);
    }
}
