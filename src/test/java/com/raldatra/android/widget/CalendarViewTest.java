/*
 * Checks CalendarView's bookable range. Later setMinDate and setMaxDate calls pull the selected
 * day back between the bounds, and taps on days before the minimum never reach the listener. Both
 * tests build the view in a Robolectric activity, and the second lays it out and taps across the
 * first month's child view.
 */
package com.raldatra.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    /**
     * Months are zero-based Calendar constants. clear() drops the leftover fields of the current
     * time, and the hour is noon so the value sits mid-day in the default zone that dayOfMonth
     * reads it back in.
     */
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

        // April 15 lies inside March 10 to June 20, so it is kept.
        calendar.selectDate(day(2030, Calendar.APRIL, 15), false);
        assertEquals(15, dayOfMonth(calendar.getDate()));

        // Raising the minimum past April 15 moves the selection up to the new minimum, April 18.
        calendar.setMinDate(day(2030, Calendar.APRIL, 18));
        assertEquals(18, dayOfMonth(calendar.getDate()));

        calendar.selectDate(day(2030, Calendar.MAY, 25), false);
        // Lowering the maximum below May 25 pulls the selection down to May 20.
        calendar.setMaxDate(day(2030, Calendar.MAY, 20));
        assertEquals(20, dayOfMonth(calendar.getDate()));
    }

    @Test
    public void daysBeforeTheFirstBookableDayCannotBePicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarView calendar = new CalendarView(activity, null);
        calendar.setMinDate(day(2030, Calendar.MARCH, 10));
        calendar.setMaxDate(day(2030, Calendar.JUNE, 20));
        activity.setContentView(calendar);
        // Idling the main looper lets the calendar's list lay out its month views before they are
        // touched.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        final TreeSet<Integer> picked = new TreeSet<>();
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onDateChanged(CalendarView view, int year, int month, int dayOfMonth) {
                // Every date change must stay in March, the first month shown.
                assertEquals(Calendar.MARCH, month);
                picked.add(dayOfMonth);
            }

            @Override
            public void onDateClicked(CalendarView view, int year, int month, int dayOfMonth) {
                picked.add(dayOfMonth);
            }
        });

        View march = ((ViewGroup) calendar.findViewById(com.raldatra.android.R.id.list_view)).getChildAt(0);
        // A 40 by 28 grid of ACTION_UP events at cell centres covers the whole month view finely
        // enough to hit every day cell. For column 0 the x is width × 0.5 / 28, which is 1/56 of
        // the width.
        for (int row = 0; row < 40; row++) {
            for (int column = 0; column < 28; column++) {
                float x = march.getWidth() * (column + 0.5f) / 28f;
                float y = march.getHeight() * (row + 0.5f) / 40f;
                long now = SystemClock.uptimeMillis();
                march.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }

        // The smallest picked day is 10, the minimum date, so March 1 to 9 were tapped but never
        // reported. The set's contents serve as the failure message.
        assertEquals(picked.toString(), Integer.valueOf(10), picked.first());
        assertEquals(Integer.valueOf(31), picked.last());
    }
}
