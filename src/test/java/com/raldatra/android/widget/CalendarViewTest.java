package com.raldatra.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    private static long day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth, 12, 0);
        return calendar.getTimeInMillis();
    }

    private static int dayOfMonth(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void selectionIsPulledInsideTheBookableRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarView calendar = new CalendarView(activity, null);
        activity.setContentView(calendar);

        calendar.setMinDate(day(2030, Calendar.MARCH, 10));
        calendar.setMaxDate(day(2030, Calendar.JUNE, 20));

        calendar.selectDate(day(2030, Calendar.APRIL, 15), false);
        assertEquals(15, dayOfMonth(calendar.getDate()));

        calendar.setMinDate(day(2030, Calendar.APRIL, 18));
        assertEquals(18, dayOfMonth(calendar.getDate()));

        calendar.selectDate(day(2030, Calendar.MAY, 25), false);
        calendar.setMaxDate(day(2030, Calendar.MAY, 20));
        assertEquals(20, dayOfMonth(calendar.getDate()));
    }
}
