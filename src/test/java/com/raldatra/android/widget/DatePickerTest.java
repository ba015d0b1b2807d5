/*
 * Checks DatePicker's optional-date mode. The check box at child 1 turns the date off, and
 * unchecking it brings the date back and leaves child 0 enabled.
 */
package com.raldatra.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    @Test
    public void anOptionalDateIsLeftOutWhileNoDateIsChecked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DatePicker picker = new DatePicker(activity, null);

        // init with these values keeps the date, so the same year, month and day read back.
        picker.init(1990, 4, 17, false, null);
        assertTrue(picker.hasDate());
        assertEquals(1990, picker.getYear());
        assertEquals(4, picker.getMonth());
        assertEquals(17, picker.getDayOfMonth());

        // After restore with these flags, hasDate reports false.
        picker.restore(1990, 4, 17, true, false, null);
        assertFalse(picker.hasDate());

        CheckBox noDate = (CheckBox) picker.getChildAt(1);
        // Unchecking the box restores the date and leaves child 0 enabled.
        noDate.setChecked(false);
        assertTrue(picker.hasDate());
        assertTrue(picker.getChildAt(0).isEnabled());
    }
}
