/*
 * Stacks a platform date picker above a check box. restore sets the date, whether it is optional
 * and whether it is present, and hasDate reads that back. The check box's listener disables the
 * date fields while the box is checked, so state flows one way, from the box to the picker.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.raldatra.android.R;

/**
 * A date picker whose date may be left out. When the date is optional, a check box under the
 * date fields says that there is no date, and the fields are disabled while it is checked.
 */
public class DatePicker extends LinearLayout {

    private final android.widget.DatePicker picker;
    private final CheckBox noDateBox;
    /**
     * Kept beside the check box's visibility; hasDate reads this field, not the visibility.
     */
    private boolean dateOptional;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        picker = new android.widget.DatePicker(context);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        noDateBox = new CheckBox(context);
        noDateBox.setText(R.string.ui_datePicker_noDate);
        noDateBox.setVisibility(GONE);
        // Runs only when the checked state changes.
        noDateBox.setOnCheckedChangeListener((button, checked) -> picker.setEnabled(!checked));
        addView(noDateBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the given date (month 0-11); an optional date starts set. */
    public void init(int year, int month, int dayOfMonth, boolean dateOptional,
                     android.widget.DatePicker.OnDateChangedListener listener) {
        restore(year, month, dayOfMonth, dateOptional, true, listener);
    }

    public void restore(int year, int month, int dayOfMonth, boolean dateOptional, boolean hasDate,
                        android.widget.DatePicker.OnDateChangedListener listener) {
        this.dateOptional = dateOptional;
        picker.init(year, month, dayOfMonth, listener);
        noDateBox.setVisibility(dateOptional ? VISIBLE : GONE);
        // Only an optional date can be checked as missing, so dateOptional false always unchecks
        // the box. setChecked fires the listener only on a change, which then enables or disables
        // the date fields.
        noDateBox.setChecked(dateOptional && !hasDate);
    }

    public void setDateOptionalText(int resId) {
        noDateBox.setText(resId);
    }

    public boolean isDateOptional() {
        return dateOptional;
    }

    public boolean hasDate() {
        // A required date is always present. An optional one is present while the box is
        // unchecked, so optional and checked gives false.
        return !dateOptional || !noDateBox.isChecked();
    }

    public int getYear() {
        // The getters return the picker's date even when hasDate is false, so callers check
        // hasDate first.
        return picker.getYear();
    }

    public int getMonth() {
        return picker.getMonth();
    }

    public int getDayOfMonth() {
        return picker.getDayOfMonth();
    }
}
