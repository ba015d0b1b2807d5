/*
 * Hosts DatePickerDialog in a fragment: the initial date and optional-date settings travel in the
 * fragment arguments, and the dialog's results go to a Callback set by the owner. A cleared
 * optional date reaches the owner as onDateDialogCancelled.
 */
package com.raldatra.android.app;

import android.app.Dialog;
import android.os.Bundle;

import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogFragment extends BaseFragment {

    /**
     * Both results are dropped while no callback is set; the callback is a plain field, not an
     * argument, so after the fragment is recreated it stays null until setCallback is called
     * again.
     */
    private final DatePickerDialog.Listener dialogListener = new DatePickerDialog.Listener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (callback != null) {
                callback.onDateSet(year, monthOfYear, dayOfMonth);
            }
        }

        @Override
        public void onDateCleared(DatePicker view) {
            if (callback != null) {
                callback.onDateDialogCancelled();
            }
        }
    };
    private Callback callback;

    public static DatePickerDialogFragment newInstance(DateComponents dateComponents) {
        return newInstance(dateComponents, false, 0);
    }

    public static DatePickerDialogFragment newInstance(DateComponents dateComponents, boolean isDateOptional,
            int optionalDateText) {
        final DatePickerDialogFragment fragment = new DatePickerDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putInt("arg:year", dateComponents.getYear());
        // The dialog works with a 0-11 month, so one is subtracted: a components month of 3 is
        // stored as 2.
        arguments.putInt("arg:monthOfYear", dateComponents.getMonth() - 1);
        arguments.putInt("arg:dayOfMonth", dateComponents.getDay());
        arguments.putBoolean("arg:isDateOptional", isDateOptional);
        arguments.putInt("arg:optionalDateText", optionalDateText);
        fragment.setArguments(arguments);

        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year;
        int monthOfYear;
        int dayOfMonth;
        boolean isDateOptional;
        int optionalDateText;

        final Bundle arguments = getArguments();

        // Without arguments the dialog opens on today's date with a mandatory date; Calendar.MONTH
        // is already 0-based, so no adjustment is made.
        if (arguments != null) {
            year = arguments.getInt("arg:year");
            monthOfYear = arguments.getInt("arg:monthOfYear");
            dayOfMonth = arguments.getInt("arg:dayOfMonth");
            isDateOptional = arguments.getBoolean("arg:isDateOptional");
            optionalDateText = arguments.getInt("arg:optionalDateText");
        } else {
            // Get current date to display it as default in the DatePickerDialog
            final Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            isDateOptional = false;
            optionalDateText = 0;
        }

        return new DatePickerDialog(getActivity(), dialogListener, year, monthOfYear, dayOfMonth, isDateOptional,
                optionalDateText);
    }

    public interface Callback {

        void onDateDialogCancelled();

        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }
}
