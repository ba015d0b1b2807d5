/*
 * Shows dates as a vertically scrolling list with one hand-drawn month grid per row, covering
 * every month from the minimum date to the maximum date. MonthAdapter turns a list position into a
 * month offset from minCalendar and binds a recycled MonthView with that month's selected day and
 * any min or max day bounds. MonthView draws the title, the weekday header, the day cells and the
 * dividers using paints, sizes and drawables held by the outer view, so every row shares them. A
 * tap or accessibility click on a day goes through MonthView.setSelectedDay to the adapter's
 * listener, which stores the selection, rebinds the rows and notifies the OnDateChangeListener.
 * Scroll requests made before the first layout are held in a PendingScroll and replayed once
 * layout happens. Several methods share scratchCalendar, so a value written there only holds until
 * the next of them runs.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.raldatra.android.R;
import com.raldatra.android.Styleable;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.CalendarUtils;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.Locales;
import com.raldatra.android.util.date.DateComponents;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Styled from XML attributes in the constructor. Until setMinDate and setMaxDate are called, both
 * bounds are copies of the moment of construction, so the list starts with a single month.
 */
public class CalendarView extends FrameLayout
{

    /**
     * Internal callback from a MonthView to its adapter. Months are zero-based as in Calendar and
     * days are one-based. onDaySelected fires when a tap changes the selection, and onDayClicked
     * fires when the already selected day is tapped again.
     */
    private interface DaySelectionListener
    {

        void onDaySelected(int year, int month, int dayOfMonth);

        void onDayClicked(int year, int month, int dayOfMonth);

    }

    /**
     * monthOfYear is the zero-based Calendar month of the row that was tapped. onDateChanged is
     * called after the adapter has already stored the new selection, so getDate returns the new
     * date inside the callback.
     */
    public interface OnDateChangeListener
    {

        void onDateChanged(CalendarView view, int year, int monthOfYear, int dayOfMonth);

        void onDateClicked(CalendarView view, int year, int monthOfYear, int dayOfMonth);

    }

    /**
     * Holds the most recent scroll request made before the first layout. Later requests overwrite
     * earlier ones rather than queueing, so only the last one is replayed.
     */
    private static class PendingScroll
    {
        public long date;
        public boolean smoothScroll;
        public boolean forceScroll;

        public void set(long date, boolean smoothScroll, boolean forceScroll)
        {
            this.date = date;
            this.smoothScroll = smoothScroll;
            this.forceScroll = forceScroll;
        }
    }

    public class MonthView extends View
    {

        /**
         * One entry per day of the shown month. index is the zero-based position in days, so day 1
         * has index 0, and it serves as the accessibility virtual view id. bounds stays empty
         * until drawDays has run once.
         */
        private class DayInfo
        {

            // The day's index
            private final int index;
            // The day's number.
            private final int day;
            // The string to display
            private final String label;
            // The day's bounds
            private final Rect bounds = new Rect();

            /**
             * A day counts as valid only after it has been drawn, because bounds is filled in
             * drawDays. Until the first draw, accessibility treats every day as invalid.
             */
            public boolean isValid()
            {
                return !TextUtils.isEmpty(label) && !bounds.isEmpty();
            }

            private DayInfo(int index, int day, String label)
            {
                this.index = index;
                this.day = day;
                this.label = label;
            }
        }


        /**
         * Exposes each day cell as a virtual accessibility node keyed by DayInfo.index, so screen
         * readers can hover over and click individual days even though the whole grid is one View.
         */
        private class MonthAccessibilityHelper extends ExploreByTouchHelper
        {
            public MonthAccessibilityHelper(View host)
            {
                super(host);
            }

            @Override
            protected int getVirtualViewAt(float x, float y)
            {
                // getDayAt returns -1 for points outside the grid or outside the min/max range,
                // and findDayByNumber(-1) finds nothing, so those points report INVALID_ID.
                DayInfo hit = findDayByNumber(getDayAt(x, y));
                if (hit != null && hit.isValid())
                {
                    return hit.index;
                }
                else
                {
                    return ExploreByTouchHelper.INVALID_ID;
                }
            }

            @Override
            protected void getVisibleVirtualViews(List<Integer> virtualViewIds)
            {
                // Reports every day of the month, including days that have not been drawn yet.
                // Nodes for those days get empty bounds in onPopulateNodeForVirtualView.
                for (int i = 0; i < days.size(); i ++)
                {
                    virtualViewIds.add(days.get(i).index);
                }
            }

            @Override
            protected boolean onPerformActionForVirtualView(int virtualViewId,
                                                            int action, Bundle arguments)
            {
                if (action == AccessibilityNodeInfo.ACTION_CLICK)
                {
                    DayInfo info = findDayByIndex(virtualViewId);
                    // Applies the same min/max bounds that getDayAt applies to touches, so a day
                    // outside the allowed range cannot be chosen through accessibility either.
                    if (info != null && info.isValid()
                            && (minDay == -1 || info.day >= minDay)
                            && (maxDay == -1 || info.day <= maxDay))
                    {
                        setSelectedDay(info.day);
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event)
            {
                DayInfo day = findDayByIndex(virtualViewId);
                if (day != null && day.isValid())
                {
                    event.getText().add(day.label);
                }
            }

            @Override
            protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node)
            {
                DayInfo day = findDayByIndex(virtualViewId);
                if (day != null && day.isValid())
                {
                    node.setText(Integer.toString(day.day));
                    node.setContentDescription(day.label);
                    node.setClassName(DayInfo.class.getName());
                    node.setBoundsInParent(day.bounds);
                    node.addAction(AccessibilityNodeInfo.ACTION_CLICK);
                    node.setClickable(true);
                }
                else
                {
                    // ExploreByTouchHelper expects every node to carry a description and parent
                    // bounds, so an invalid day still gets an empty description and an empty
                    // rectangle.
                    node.setContentDescription("");
                    node.setBoundsInParent(new Rect());
                }
            }
        }

        private final Rect textBounds = new Rect();
        /**
         * Set to day 1 of the shown month by updateDays. Its weekday gives the column of the first
         * cell, and its month indexes monthNames.
         */
        private final Calendar firstDayCalendar = Calendar.getInstance();
        /**
         * Used only to look up localized weekday names for the header.
         */
        private final Calendar weekDayCalendar = Calendar.getInstance();
        /**
         * Reset to the current time in every updateDays, so today is only rechecked when the month
         * or year changes.
         */
        private final Calendar todayCalendar = Calendar.getInstance();
        private int month;
        private int year;
        /**
         * today, selectedDay, minDay and maxDay are days of the shown month, with -1 meaning none
         * or no bound.
         */
        private int today = -1;
        private int selectedDay = -1;
        private int minDay = -1;
        private int maxDay = -1;
        private int weekCount;
        private int daysInMonth;
        private DaySelectionListener dayListener;
        /**
         * Rebuilt by updateDays with exactly daysInMonth entries in day order.
         */
        private final ArrayList<DayInfo> days = new ArrayList();
        private final MonthAccessibilityHelper accessibilityHelper = new MonthAccessibilityHelper(this);

        public MonthView(Context context)
        {
            this(context, null);
        }

        public MonthView(Context context, AttributeSet attrs)
        {
            this(context, attrs, 0);
        }

        public MonthView(Context context, AttributeSet attrs, int defStyleAttr)
        {
            super(context, attrs, defStyleAttr);
        }

        /**
         * This is a ceiling division of the filled cells by seven. For example, an offset of 5
         * with 31 days gives 36 cells, which is 5 full weeks plus a partial week, so 6 rows.
         */
        private int computeWeekCount()
        {
            final int firstDayOffset = getFirstDayOffset();
            final int daysInWeek = 7;
            return ((firstDayOffset + daysInMonth) / daysInWeek)
                    + ((((firstDayOffset + daysInMonth) % daysInWeek) > 0) ? 1 : 0);
        }

        /**
         * The number of empty cells before day 1 in the first row, which is also the column index
         * of day 1.
         */
        private int getFirstDayOffset()
        {
            return CalendarUtils.dayOfWeekIndex(firstDayCalendar);
        }

        /**
         * A linear search is used; days holds at most 31 entries.
         */
        private DayInfo findDayByNumber(int day)
        {
            for (int i = 0; i < days.size(); i ++)
            {
                if (days.get(i).day == day)
                {
                    return days.get(i);
                }
            }
            return null;
        }

        private DayInfo findDayByIndex(int index)
        {
            for (int i = 0; i < days.size(); i ++)
            {
                if (days.get(i).index == index)
                {
                    return days.get(i);
                }
            }
            return null;
        }

        /**
         * Maps a point in view coordinates to a day number, or returns -1 when the point is in the
         * padding, in the title or header area, on an empty cell, or on a day outside
         * minDay..maxDay. setSelectedDay and the accessibility helper both treat -1 as no day.
         */
        private int getDayAt(float x, float y)
        {
            final int startDrawingAtX = this.getPaddingLeft();
            if (x < startDrawingAtX
                    || x > this.getWidth() - this.getPaddingRight())
            {
                return -1;
            }

            // This is the top of the day grid, computed from the same parts onDraw uses: the title
            // height, spacing, the header height and spacing again.
            final int startDrawingAtY = (int)((this.getPaddingTop() + monthPaint.getFontSpacing()
                    + spacing * 2 + weekDayPaint.getFontSpacing() + 0.5f));
            if (y < startDrawingAtY
                    || y > this.getHeight() - this.getPaddingBottom())
            {
                return -1;
            }

            // The grid height is split evenly into weekCount rows, so spacing and dividers count
            // toward the row above or below. For example, a 600 px grid with 6 weeks makes each
            // row 100 px, and y = 250 below the grid top gives row 2.
            final int row =
                (int)(((y - startDrawingAtY) * this.weekCount)
                        / (this.getHeight() - startDrawingAtY - this.getPaddingBottom()));

            // With a content width of 700 px, a point 250 px in falls in column (250 * 7) / 700 =
            // 2. With a first-day offset of 3, column becomes 2 - 3 + 1 = 0, and row 1 then gives
            // day 0 + 7 = 7.
            final int column =
                (int)(((x - startDrawingAtX) * 7.0f)
                        / (this.getWidth() - startDrawingAtX - this.getPaddingRight()))
                        - this.getFirstDayOffset() + 1;

            int day = column + row * 7;
            if (day < 1 || day > this.daysInMonth)
            {
                return -1;
            }
            if (this.minDay != -1 && day < this.minDay)
            {
                return -1;
            }
            if (this.maxDay != -1 && day > this.maxDay)
            {
                return -1;
            }

            return day;
        }

        /**
         * Draws each day centred in its column, with its background drawable and a text colour
         * chosen from the day's active, selected and today states. It also records each day's
         * bounds for accessibility, so the accessibility helper depends on this running first.
         */
        private void drawDays(Canvas canvas, int startDrawingAtY)
        {
            final int startDrawingAtX = this.getPaddingLeft();

            final float divisor = 14.0f;
            // Divides the width into 14 half-columns so that column c is centred at size * (2c +
            // 1). For example, 700 px gives size 50 and centres at 50, 150, and so on up to 650.
            final float size = (this.getWidth() - startDrawingAtX - this.getPaddingRight()) / divisor;
            final float numCircles = 7.0f;

            // drawingY is the vertical centre of the current row, starting half a cell below the
            // grid top.
            int drawingY = (int)(startDrawingAtY + (cellSize / 2.0f) + 0.5f);
            int circleNumber = getFirstDayOffset();

            for (int i = 1; i <= daysInMonth; i ++)
            {
                final int drawingX = (int)(size * (circleNumber * 2 + 1) + startDrawingAtX);

                final DayInfo mDayInfo = this.findDayByNumber(i);

                int[] state;
                // A day is active when it lies within minDay..maxDay. Either bound may be -1,
                // which means unbounded on that side.
                boolean isActive = true;
                if (minDay != -1 && i < minDay)
                {
                    isActive = false;
                }
                if (maxDay != -1)
                {
                    isActive &= i <= maxDay;
                }
                state = getDayStateSet(isActive, i == this.selectedDay, i == this.today);

                // The cell's half-width is its share of the width after six gaps of spacing. For
                // example, (700 - 6 * 10) / 7 / 2 gives about 45.7 px.
                final float radius = (this.getWidth() - startDrawingAtX - this.getPaddingRight() - (spacing * 6))
                        / numCircles / 2.0f;
                if (dayOfMonthBackground != null)
                {
                    if (dayOfMonthBackground.isStateful())
                    {
                        dayOfMonthBackground.setState(state);
                    }
                    dayOfMonthBackground.setBounds(
                            (int) (drawingX - radius + 0.5f),
                            drawingY - (cellSize / 2),
                            (int) (drawingX + radius + 0.5f),
                            drawingY + (cellSize / 2));
                    dayOfMonthBackground.draw(canvas);
                }

                // These bounds are the same rectangle as the background and are what accessibility
                // reports for the day.
                mDayInfo.bounds.set(
                        (int) (drawingX - radius + 0.5f),
                        drawingY - (cellSize / 2),
                        (int) (drawingX + radius + 0.5f),
                        drawingY + (cellSize / 2));

                dayPaint.setColor(dayOfMonthTextColor.getColorForState(state, Color.BLACK));
                dayPaint.setTypeface(Typeface.defaultFromStyle(i == this.today ?
                    Typeface.BOLD : Typeface.NORMAL));

                final String dayNumber = Integer.toString(i);
                if (!TextUtils.isEmpty(dayNumber))
                {
                    dayPaint.getTextBounds(dayNumber, 0, dayNumber.length(), this.textBounds);
                    // The baseline sits so that the measured glyph box is centred on drawingY. For
                    // example, a text height of 20 with a top of -15 puts the baseline 5 px below
                    // the centre.
                    canvas.drawText(dayNumber, drawingX,
                            drawingY - this.textBounds.height() / 2 - this.textBounds.top,
                            dayPaint);
                }

                // After the seventh column, drawing wraps to the next row. The row step includes
                // spacing and the divider height, matching onMeasure and drawWeekDividers.
                circleNumber++;
                if (circleNumber == 7)
                {
                    drawingY += cellSize + spacing + weekDividerHeight;
                    circleNumber = 0;
                }
            }
        }

        /**
         * Draws the weekday labels in the same column centres as the days, starting from the first
         * day of the week that firstDayCalendar reports. Returns the height the header uses.
         */
        private int drawWeekHeader(Canvas canvas, int startDrawingAtY)
        {
            final int startDrawingAtX = this.getPaddingLeft();
            final float divisor = 14.0f;
            final float size = (this.getWidth() - startDrawingAtX - this.getPaddingRight()) / divisor;

            // The baseline is placed one text size below the given top.
            startDrawingAtY = (int)(startDrawingAtY + weekDayPaint.getTextSize() + 0.5f);

            int dayOfWeekStart = this.firstDayCalendar.getFirstDayOfWeek();
            for (int i = 0; i < 7; i ++)
            {
                final int calendarDay = (dayOfWeekStart + i) % 7;
                this.weekDayCalendar.set(Calendar.DAY_OF_WEEK, calendarDay);

                final String weekDay = this.weekDayCalendar.getDisplayName(
                        Calendar.DAY_OF_WEEK, Calendar.SHORT, locale).toUpperCase(locale);

                final int drawingX = (int)(startDrawingAtX + size * (i * 2 + 1) + 0.5f);
                canvas.drawText(weekDay, drawingX, startDrawingAtY, weekDayPaint);
            }

            // Returns the font spacing rather than the drawn height; onDraw and getDayAt both add
            // this same amount.
            return (int)(weekDayPaint.getFontSpacing() + 0.5f);
        }

        /**
         * Draws the localized month name centred across the content width and returns the height
         * it uses.
         */
        private int drawMonthTitle(Canvas canvas, int startDrawingAtY)
        {
            final int startDrawingAtX = this.getPaddingLeft();
            final int width = this.getWidth() - startDrawingAtX - this.getPaddingRight();
            final String text = monthNames[this.firstDayCalendar.get(Calendar.MONTH)];

            canvas.drawText(text, (width / 2) + startDrawingAtX,
                    (int) (startDrawingAtY + monthPaint.getTextSize() + 0.5f),
                    monthPaint);

            // The whole MonthView is announced by its month name; individual days come from the
            // accessibility helper.
            setContentDescription(text);

            return (int)(monthPaint.getFontSpacing() + 0.5f);
        }

        /**
         * Draws a horizontal divider in the gap above each row after the first. The first and last
         * dividers are trimmed so they do not extend over the empty cells of a partial first or
         * last week.
         */
        private void drawWeekDividers(Canvas canvas, int startDrawingAtY)
        {
            if (weekDividerHeight > 0 && weekDivider != null)
            {
                final int startDrawingAtX = this.getPaddingLeft();
                final float width = (this.getWidth() - startDrawingAtX - this.getPaddingRight()) / 7.0f;

                for (int index = 1; index <= this.weekCount - 1; index ++)
                {
                    int left = startDrawingAtX;
                    int right = this.getWidth() - this.getPaddingRight();

                    // The divider above row 1 starts at day 1's column, because the cells before
                    // it in row 0 are empty.
                    if (index == 1)
                    {
                        left = (int)(startDrawingAtX + (this.getFirstDayOffset() * width));
                    }
                    if (index == this.weekCount - 1)
                    {
                        // This is the number of empty cells after the last day. For example, an
                        // offset of 3 with 30 days leaves 33 % 7 = 5 filled cells, so 2 empty ones
                        // are trimmed from the right.
                        int toRemove = (this.getFirstDayOffset() + this.daysInMonth) % 7;
                        if (toRemove != 0)
                        {
                            toRemove = 7 - toRemove;
                        }
                        right = (int)(right - (toRemove * width));
                    }

                    // The top of row index sits at gridTop + index * (cellSize + spacing +
                    // dividerHeight). The divider ends spacing / 2 above that point, which is
                    // inside the gap between the rows.
                    int top = (cellSize + spacing + weekDividerHeight) * index
                            + startDrawingAtY - (spacing / 2) - weekDividerHeight;
                    int bottom = top + weekDividerHeight;

                    weekDivider.setBounds(left,
                            top,
                            right,
                            bottom);

                    weekDivider.draw(canvas);
                }
            }
        }

        /**
         * A value of -1, meaning a tap that missed every valid day, is ignored. A new day reports
         * onDaySelected and redraws. The same day reports onDayClicked without a redraw.
         */
        private void setSelectedDay(int selectedDay)
        {
            if (selectedDay != -1)
            {
                boolean changed = this.selectedDay != selectedDay;
                this.selectedDay = selectedDay;
                if (this.dayListener != null)
                {
                    if (changed)
                    {
                        this.dayListener.onDaySelected(this.year, this.month, selectedDay);
                    }
                    else
                    {
                        this.dayListener.onDayClicked(this.year, this.month, selectedDay);
                    }
                }
                if (changed)
                {
                    invalidate();
                }
            }
        }

        /**
         * Called on each bind in getView, so reused views keep their delegate.
         */
        private void attachAccessibilityHelper()
        {
            ViewCompat.setAccessibilityDelegate(this, this.accessibilityHelper);
        }

        /**
         * Recomputes everything that depends on month and year: day 1's weekday, the month length,
         * which day is today, the row count, and the DayInfo list with full-date labels. Only
         * setMonthParams calls it, when month or year change.
         */
        private void updateDays()
        {
            this.firstDayCalendar.set(Calendar.MONTH, month);
            this.firstDayCalendar.set(Calendar.YEAR, year);
            this.firstDayCalendar.set(Calendar.DAY_OF_MONTH, 1);

            daysInMonth = getDaysInMonth(month, year);

            todayCalendar.setTimeInMillis(System.currentTimeMillis());
            this.today = -1;
            for (int day = 1; day <= daysInMonth; day ++)
            {
                if (year == todayCalendar.get(Calendar.YEAR)
                        && month == todayCalendar.get(Calendar.MONTH)
                        && day == todayCalendar.get(Calendar.DAY_OF_MONTH))
                {
                    today = day;
                }
            }

            this.weekCount = computeWeekCount();
            this.days.clear();

            int index = 0;
            for (int day = 1; day <= daysInMonth; day ++)
            {
                // Calendar months are zero-based, so the month is passed one-based here. The
                // shared dateHelper is overwritten for each day before its label is formatted.
                dateHelper.setDate(year, month + 1, day);
                this.days.add(
                        new DayInfo(index, day, DateFormatter.formatFullDate(getContext(), dateHelper)));
                index ++;
            }
        }

        /**
         * Gives the accessibility helper first claim on hover events so touch exploration can move
         * between virtual day nodes.
         */
        @Override
        public boolean dispatchHoverEvent(MotionEvent event)
        {
            if (this.accessibilityHelper.dispatchHoverEvent(event))
            {
                return true;
            }
            return super.dispatchHoverEvent(event);
        }

        /**
         * The steps run top-down. Each draw call returns the height it used, which moves the next
         * section down. Both drawDays and drawWeekDividers receive the same grid top.
         */
        @Override
        protected void onDraw(Canvas canvas)
        {
            int startDrawingAtY = this.getPaddingTop();
            startDrawingAtY += this.drawMonthTitle(canvas, startDrawingAtY) + spacing;
            startDrawingAtY += this.drawWeekHeader(canvas, startDrawingAtY) + spacing;
            this.drawDays(canvas, startDrawingAtY);
            this.drawWeekDividers(canvas, startDrawingAtY);
        }

        /**
         * The height is built from the same parts as onDraw: title, spacing, header, spacing,
         * weekCount cell rows and the gaps between them, plus padding. The width is taken from the
         * spec unchanged.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            int height = (int) monthPaint.getFontSpacing();
            height += spacing;
            height += weekDayPaint.getFontSpacing();
            height += spacing;
            height += cellSize * this.weekCount;
            height += (spacing + weekDividerHeight) * (this.weekCount - 1);
            height += (this.getPaddingTop() + this.getPaddingBottom());
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        /**
         * Returning true for every event, including ACTION_DOWN, keeps the gesture coming to this
         * view so that ACTION_UP arrives. A day is chosen only on release.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                setSelectedDay(getDayAt(event.getX(), event.getY()));
            }
            return true;
        }

        /**
         * Binds the view to a month. Month is clamped to 0..11 and year to 1970..2100. Days are
         * rebuilt and layout requested only when month or year actually change, because a new week
         * count changes the height. A selected day outside 1..month length becomes -1.
         */
        public void setMonthParams(int year,
                                   int month,
                                   int selectedDay,
                                   int minDay,
                                   int maxDay)
        {
            if (month < 0)
            {
                month = 0;
            }
            else if (month > 11)
            {
                month = 11;
            }

            if (year < 1970)
            {
                year = 1970;
            }
            else if (year > 2100)
            {
                year = 2100;
            }

            if (this.month != month || this.year != year)
            {
                this.month = month;
                this.year = year;
                this.updateDays();
                requestLayout();
                invalidate();
            }

            if (this.minDay != minDay || this.maxDay != maxDay)
            {
                this.minDay = minDay;
                this.maxDay = maxDay;
                invalidate();
            }

            // This check uses the already clamped month and year, so the length matches the month
            // that is displayed.
            if (selectedDay < 1 || selectedDay > getDaysInMonth(month, year))
            {
                selectedDay = -1;
            }
            if (this.selectedDay != selectedDay)
            {
                this.selectedDay = selectedDay;
                invalidate();
            }
        }

        public void setOnMonthDateChangeListener(DaySelectionListener dayListener)
        {
            this.dayListener = dayListener;
        }

    }

    /**
     * Serves one MonthView per month from minCalendar's month to maxCalendar's month and owns the
     * selected date. Its UTC calendars are reused across calls rather than reallocated.
     */
    private class MonthAdapter extends BaseAdapter
    {
        /**
         * Scratch calendar shared by getView and dayClickListener. getView resets all of its date
         * fields before use, so whatever the listener left in it does not matter.
         */
        private final Calendar monthCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        private final Calendar selectedCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        /**
         * The same padding is applied to every MonthView, and getMonthTop adds the vertical value
         * when it computes scroll offsets.
         */
        private final int paddingHorizontal = getResources().getDimensionPixelOffset(R.dimen.spacing_large);
        private final int paddingVertical = getResources().getDimensionPixelOffset(R.dimen.spacing_large);
        private int monthCount;

        /**
         * Attached once to each MonthView this adapter creates. A new selection is stored through
         * setSelectedDate, which rebinds visible rows, before the outer listener hears about it.
         */
        private final DaySelectionListener dayClickListener = new DaySelectionListener()
        {
            @Override
            public void onDaySelected(int year, int month, int dayOfMonth)
            {
                monthCalendar.set(Calendar.YEAR, year);
                monthCalendar.set(Calendar.MONTH, month);
                monthCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                setSelectedDate(monthCalendar);
                if (dateChangeListener != null)
                {
                    dateChangeListener.onDateChanged(CalendarView.this, year, month, dayOfMonth);
                }
            }

            @Override
            public void onDayClicked(int year, int month, int dayOfMonth)
            {
                if (dateChangeListener != null)
                {
                    dateChangeListener.onDateClicked(CalendarView.this, year, month, dayOfMonth);
                }
            }
        };

        public MonthAdapter()
        {
            updateMonthCount();
        }

        @Override
        public int getCount()
        {
            return monthCount;
        }

        /**
         * Reporting every row as disabled keeps the list from treating months as clickable items;
         * taps on days are handled by MonthView itself.
         */
        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return false;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * A recycled view keeps its listener and padding, which are only set when the view is
         * created. Everything specific to the month is reapplied through setMonthParams.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final MonthView monthView;
            if (convertView != null)
            {
                monthView = (MonthView) convertView;
            }
            else
            {
                monthView = new MonthView(getContext());
                monthView.setOnMonthDateChangeListener(dayClickListener);
                monthView.setPadding(paddingHorizontal,
                        paddingVertical,
                        paddingHorizontal,
                        paddingVertical);
            }

            monthView.attachAccessibilityHelper();

            // The position is counted in months from minCalendar's month; the day field is set to
            // 1 first so a day left in monthCalendar cannot roll a shorter month forward.
            monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
            monthCalendar.set(Calendar.YEAR, minCalendar.get(Calendar.YEAR));
            monthCalendar.set(Calendar.MONTH, minCalendar.get(Calendar.MONTH));
            monthCalendar.add(Calendar.MONTH, position);

            // Despite its name, currentMonth carries the selected day of month when the selection
            // falls in this month, or -1 otherwise.
            int currentMonth = -1;
            if (CalendarUtils.isSameMonth(selectedCalendar, monthCalendar))
            {
                currentMonth = selectedCalendar.get(Calendar.DAY_OF_MONTH);
            }

            // Only the first and last months get a bound. The boundary day itself stays selectable
            // because getDayAt compares inclusively.
            int minDay = -1;
            if (CalendarUtils.isSameMonth(minCalendar, monthCalendar))
            {
                minDay = minCalendar.get(Calendar.DAY_OF_MONTH);
            }

            int maxDay = -1;
            if (CalendarUtils.isSameMonth(maxCalendar, monthCalendar))
            {
                maxDay = maxCalendar.get(Calendar.DAY_OF_MONTH);
            }

            monthView.setMonthParams(monthCalendar.get(Calendar.YEAR),
                    monthCalendar.get(Calendar.MONTH), currentMonth, minDay, maxDay);

            return monthView;
        }

        /**
         * The count runs from minCalendar's month to maxCalendar's month inclusive. For example, a
         * minimum of March 2020 and a maximum of February 2021 give 12 + (1 - 2) = 11, plus 1, so
         * 12 rows.
         */
        public void updateMonthCount()
        {
            this.monthCount = getMonthOffset(maxCalendar.getTimeInMillis()) + 1;
        }

        public Calendar getSelectedCalendar()
        {
            return selectedCalendar;
        }

        /**
         * The instant is copied, so the caller's Calendar can be reused afterwards. A date on the
         * same day as the current selection changes nothing and triggers no rebind.
         */
        public void setSelectedDate(Calendar date)
        {
            if (!CalendarUtils.isSameDay(date, this.selectedCalendar))
            {
                this.selectedCalendar.setTimeInMillis(date.getTimeInMillis());
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Drawable state sets for each combination of active, selected and today. getDayStateSet
     * chooses one, and it drives both dayOfMonthBackground and dayOfMonthTextColor.
     */
    private static final int[] SELECTED_TODAY_STATE_SET = new int[] {
            android.R.attr.state_selected,
            R.attr.state_today };

    private static final int[] ACTIVE_TODAY_STATE_SET = new int[] {
            android.R.attr.state_active,
            R.attr.state_today };

    private static final int[] ACTIVE_SELECTED_TODAY_STATE_SET = new int[] {
            android.R.attr.state_active,
            android.R.attr.state_selected,
            R.attr.state_today };

    private static final int[] ACTIVE_STATE_SET = new int[] {
            android.R.attr.state_active };

    private static final int[] ACTIVE_SELECTED_STATE_SET = new int[] {
            android.R.attr.state_active,
            android.R.attr.state_selected };

    private static final int[] TODAY_STATE_SET = new int[] {
        R.attr.state_today };

    /**
     * Picks one of the eight state arrays. The two without active come from View's inherited
     * SELECTED_STATE_SET and EMPTY_STATE_SET. For example, an out-of-range day that is today gets
     * TODAY_STATE_SET.
     */
    private static int[] getDayStateSet(boolean active, boolean selected, boolean today)
    {
        if (active)
        {
            if (selected)
            {
                if (today)
                {
                    return ACTIVE_SELECTED_TODAY_STATE_SET;
                }
                else
                {
                    return ACTIVE_SELECTED_STATE_SET;
                }
            }
            else if (today)
            {
                return ACTIVE_TODAY_STATE_SET;
            }
            else
            {
                return ACTIVE_STATE_SET;
            }
        }
        if (selected)
        {
            if (today)
            {
                return SELECTED_TODAY_STATE_SET;
            }
            else
            {
                return SELECTED_STATE_SET;
            }
        }
        else if (today)
        {
            return TODAY_STATE_SET;
        }
        else
        {
            return EMPTY_STATE_SET;
        }
    }

    private final ListView listView;
    private MonthAdapter adapter;

    private String[] monthNames;

    /**
     * Replaced by setCurrentLocale, which also rebuilds the calendars and month names that depend
     * on it.
     */
    private Locale locale;
    private Drawable weekDivider;
    /**
     * In pixels. It is added between rows by both drawing and measuring.
     */
    private int weekDividerHeight;
    private Drawable dayOfMonthBackground;
    /**
     * Never null: the setter rejects null, so getColorForState can be called without a check.
     */
    private ColorStateList dayOfMonthTextColor = ColorStateList.valueOf(Color.BLACK);
    private final Paint monthPaint;
    private final Paint weekDayPaint;
    private final Paint dayPaint;
    /**
     * Gap in pixels used around the title and header and between day rows.
     */
    private int spacing;
    /**
     * UTC calendars holding the allowed range. Their months define the adapter's first and last
     * rows.
     */
    private Calendar minCalendar;
    private Calendar maxCalendar;
    private OnDateChangeListener dateChangeListener;
    /**
     * Row height of a day cell in pixels, read once from resources.
     */
    private final int cellSize;
    /**
     * Reused for every day label built in updateDays.
     */
    private final DateComponents dateHelper = DateComponents.now();
    private final Paint paint = new Paint();

    /**
     * Becomes true on the first layout change and never goes back to false. Until then, scroll
     * requests are deferred.
     */
    private boolean laidOut;
    private PendingScroll pendingScroll;
    /**
     * A one-shot listener: it removes itself on the first layout and replays any scroll request
     * that was parked before layout.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(final View v,
                                   int left,
                                   int top,
                                   int right,
                                   int bottom,
                                   int oldLeft,
                                   int oldTop,
                                   int oldRight,
                                   int oldBottom)
        {
            laidOut = true;
            CalendarView.this.removeOnLayoutChangeListener(this);
            if (pendingScroll != null)
            {
                // The values are copied before pendingScroll is cleared, because the posted
                // Runnable runs later.
                final long date = pendingScroll.date;
                final boolean smoothScroll = pendingScroll.smoothScroll;
                final boolean forceScroll = pendingScroll.forceScroll;
                // Posting runs the scroll on a later turn of the message loop, after the layout
                // pass in progress has finished, instead of scrolling the list from inside the
                // layout callback.
                CalendarView.this.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        scrollToDateInternal(date, smoothScroll, forceScroll);
                    }
                });
                pendingScroll = null;
            }
        }
    };

    /**
     * Shared scratch calendar in UTC, used by selectDate, setMinDate, setMaxDate, getMonthOffset
     * and getMonthTop. Each of them overwrites it, so none may rely on its value after calling
     * another.
     */
    private Calendar scratchCalendar;

    public CalendarView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The locale must be set before the adapter is created, because MonthAdapter's constructor
     * calls getMonthOffset, which needs scratchCalendar, minCalendar and maxCalendar. listView
     * must exist before the attribute loop, because those setters call invalidateDays and
     * requestLayoutDays on its children.
     */
    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setCurrentLocale(LocaleUtils.getLocale(context));

        LayoutInflater.from(context).inflate(R.layout.calendar_view_merge, this, true);

        this.adapter = new MonthAdapter();
        this.listView = (ListView) this.findViewById(R.id.list_view);
        this.listView.setItemsCanFocus(false);
        // Doubling the friction and scaling fling velocity down makes flings stop sooner and
        // travel less than a default list.
        this.listView.setFriction(ViewConfiguration.getScrollFriction() * 2.0F);
        this.listView.setVelocityScale(0.666f);
        this.listView.setAdapter(adapter);

        this.monthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.monthPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        this.monthPaint.setColor(Color.BLACK);
        this.monthPaint.setTextAlign(Paint.Align.CENTER);

        this.weekDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.weekDayPaint.setColor(Color.BLACK);
        this.weekDayPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        this.weekDayPaint.setTextAlign(Paint.Align.CENTER);

        this.dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dayPaint.setTextAlign(Paint.Align.CENTER);
        // The listener is registered before any scroll call can happen, so a scroll made before
        // the first layout is sure to be replayed.
        addOnLayoutChangeListener(layoutChangeListener);

        cellSize = getResources().getDimensionPixelOffset(R.dimen.grid_size_medium);

        TypedArray a = null;

        try
        {
            // The attributes are read through the index loop, so only attributes actually set are
            // applied and each goes through the same public setter a caller would use.
            a = context.obtainStyledAttributes(attrs, Styleable.CALENDAR_VIEW, defStyleAttr, 0);

            for (int i = 0, count = a.getIndexCount(); i < count; i ++)
            {
                final int attributeResourceId = a.getIndex(i);

                // Indexes into the calendar view styleable array
                switch (attributeResourceId)
                {
                    case 0:
                    {
                        Drawable background = a.getDrawable(attributeResourceId);
                        if (background != null)
                        {
                            setDayOfMonthBackground(background);
                        }
                        break;
                    }

                    case 1:
                    {
                        ColorStateList colors = a.getColorStateList(attributeResourceId);
                        if (colors != null)
                        {
                            setDayOfMonthTextColor(colors);
                        }
                        else
                        {
                            setDayOfMonthTextColor(ColorStateList.valueOf(Color.BLACK));
                        }
                        break;
                    }

                    case 2:
                        // The default sizes here are raw pixel values passed straight to
                        // Paint.setTextSize.
                        setDayOfMonthTextSize(a.getDimension(attributeResourceId, 16.0f));
                        break;

                    case 3:
                        setDayOfWeekTextColor(a.getColor(attributeResourceId, Color.BLACK));
                        break;

                    case 4:
                        setDayOfWeekTextSize(a.getDimension(attributeResourceId, 16.0f));
                        break;

                    case 5:
                        setMonthTextColor(a.getColor(attributeResourceId, Color.BLACK));
                        break;

                    case 6:
                        setMonthTextSize(a.getDimension(attributeResourceId, 16.0f));
                        break;

                    case 7:
                        setSpacing(a.getDimensionPixelSize(attributeResourceId, 0));
                        break;

                    case 8:
                    {
                        Drawable divider = a.getDrawable(attributeResourceId);
                        if (divider != null)
                        {
                            // setWeekDivider also resets weekDividerHeight to the drawable's
                            // intrinsic height, so a height applied before this point is replaced.
                            setWeekDivider(divider);
                        }
                        break;
                    }

                    case 9:
                        // Read as a plain integer, not a dimension, so the value is used as pixels
                        // unchanged.
                        setWeekDividerHeight(a.getInt(attributeResourceId, 0));
                        break;
                }
            }
        }
        finally
        {
            // The TypedArray is recycled even if a setter throws partway through the loop.
            if (a != null)
            {
                a.recycle();
            }
        }
    }

    /**
     * Always scrolls, even if the month is already on screen, and does not change the selection.
     */
    public void scrollToDate(long date, boolean animate)
    {
        scrollToDateInternal(date, animate, true);
    }

    /**
     * Scrolls the list so the month containing date is at the top, or shifted up far enough that
     * the date's row is visible. Unless force is set, it does nothing when that month is already
     * one of the visible rows.
     */
    private void scrollToDateInternal(long date, boolean animate, boolean force)
    {
        if (!laidOut)
        {
            if (pendingScroll == null)
            {
                pendingScroll = new PendingScroll();
            }
            pendingScroll.set(date, animate, force);
            return;
        }

        // Dates before minCalendar's month give a negative offset and are clamped to the first
        // row.
        int monthOffset = this.getMonthOffset(date);

        if (monthOffset < 0)
        {
            monthOffset = 0;
        }
        if (monthOffset > this.adapter.getCount())
        {
            monthOffset = this.adapter.getCount();
        }

        int firstVisiblePosition = this.listView.getFirstVisiblePosition();
        int lastVisiblePosition = this.listView.getLastVisiblePosition();

        boolean isVisible = monthOffset >= firstVisiblePosition
                && monthOffset <= lastVisiblePosition;

        // Visibility here is judged by whole list rows, so a month that is only partly on screen
        // counts as visible.
        if (!force && isVisible)
        {
            return;
        }

        int offset = 0;

        // When the date's row ends below the list's bottom edge, a negative offset raises the
        // month so that row ends at the edge. For example, a list 800 px tall and a row ending at
        // 1000 px give an offset of -200.
        final int top = getMonthTop(date);
        final int lvheight = this.listView.getHeight();
        offset = (top > lvheight) && (lvheight > 0) ? (lvheight - top) : 0;

        if (animate)
        {
            this.listView.smoothScrollToPositionFromTop(monthOffset, offset);
        }
        else
        {
            this.listView.setSelectionFromTop(monthOffset, offset);
        }
    }

    /**
     * Stores the selection and then scrolls only if the month is not already visible. The adapter
     * copies the instant out of scratchCalendar before scrollToDateInternal reuses it.
     */
    public void selectDate(long date, boolean animate)
    {
        scratchCalendar.setTimeInMillis(date);

        this.adapter.setSelectedDate(scratchCalendar);
        this.scrollToDateInternal(date, animate, false);
    }

    /**
     * Returns the stored selection in UTC milliseconds, which is the same instant passed to
     * setDate or selectDate.
     */
    public long getDate()
    {
        return this.adapter.getSelectedCalendar().getTimeInMillis();
    }

    public Drawable getDayOfMonthBackground()
    {
        return this.dayOfMonthBackground;
    }

    public ColorStateList getDayOfMonthTextColor()
    {
        return this.dayOfMonthTextColor;
    }

    public float getDayOfMonthTextSize()
    {
        return this.dayPaint.getTextSize();
    }

    public int getDayOfWeekTextColor()
    {
        return this.weekDayPaint.getColor();
    }

    public float getDayOfWeekTextSize()
    {
        return this.weekDayPaint.getTextSize();
    }

    public long getMaxDate()
    {
        return this.maxCalendar.getTimeInMillis();
    }

    public long getMinDate()
    {
        return this.minCalendar.getTimeInMillis();
    }

    public int getMonthTextColor()
    {
        return this.monthPaint.getColor();
    }

    public float getMonthTextSize()
    {
        return this.monthPaint.getTextSize();
    }

    public int getSpacing()
    {
        return this.spacing;
    }

    public Drawable getWeekDivider()
    {
        return this.weekDivider;
    }

    public int getWeekDividerHeight()
    {
        return this.weekDividerHeight;
    }

    @Override
    public boolean isEnabled()
    {
        return this.listView.isEnabled();
    }

    /**
     * A configuration change can bring a new locale, which rebuilds the month names and calendars.
     * setCurrentLocale returns early when the locale has not changed.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setCurrentLocale(LocaleUtils.getLocale(getContext()));
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event)
    {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(CalendarView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CalendarView.class.getName());
    }

    public void setDate(long date)
    {
        selectDate(date, false);
    }

    /**
     * Identity comparison: passing the same drawable again does not redraw, even if its content
     * changed.
     */
    public void setDayOfMonthBackground(Drawable navigationDrawable)
    {
        if (dayOfMonthBackground != navigationDrawable)
        {
            dayOfMonthBackground = navigationDrawable;
            invalidateDays();
        }
    }

    public void setDayOfMonthTextColor(int textColor)
    {
        setDayOfMonthTextColor(ColorStateList.valueOf(textColor));
    }

    /**
     * Rejects null so that drawDays can always call getColorForState.
     */
    public void setDayOfMonthTextColor(ColorStateList colors)
    {
        if (null == colors)
        {
            throw new NullPointerException();
        }
        if (dayOfMonthTextColor != colors)
        {
            dayOfMonthTextColor = colors;
            invalidateDays();
        }
    }

    public void setDayOfMonthTextSize(float textSize)
    {
        if (this.dayPaint.getTextSize() != textSize)
        {
            this.dayPaint.setTextSize(textSize);
            requestLayoutDays();
            invalidateDays();
        }
    }

    public void setDayOfWeekTextColor(int textColor)
    {
        if (this.weekDayPaint.getColor() != textColor)
        {
            this.weekDayPaint.setColor(textColor);
            invalidateDays();
        }
    }

    public void setDayOfWeekTextSize(float textSize)
    {
        if (this.weekDayPaint.getTextSize() != textSize)
        {
            this.weekDayPaint.setTextSize(textSize);
            requestLayoutDays();
            invalidateDays();
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        this.listView.setEnabled(enabled);
    }

    /**
     * A value on the same day as the current maximum is ignored. Otherwise a selection later than
     * the new maximum is moved to it, and the row count is recomputed so the list shrinks or
     * grows.
     */
    public void setMaxDate(long maxDate)
    {
        scratchCalendar.setTimeInMillis(maxDate);

        if (CalendarUtils.isSameDay(scratchCalendar, maxCalendar))
        {
            return;
        }

        maxCalendar.setTimeInMillis(maxDate);

        // setSelectedDate copies the instant, so the selection does not track later changes to
        // maxCalendar.
        if (adapter.selectedCalendar.after(maxCalendar))
        {
            adapter.setSelectedDate(maxCalendar);
        }

        adapter.updateMonthCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * Mirror of setMaxDate: a selection earlier than the new minimum is moved to it. Because every
     * row offset is counted from minCalendar, the existing rows are rebound to different months.
     */
    public void setMinDate(long minDate)
    {
        scratchCalendar.setTimeInMillis(minDate);

        if (CalendarUtils.isSameDay(scratchCalendar, minCalendar))
        {
            return;
        }

        minCalendar.setTimeInMillis(minDate);

        if (adapter.selectedCalendar.before(minCalendar))
        {
            adapter.setSelectedDate(minCalendar);
        }

        adapter.updateMonthCount();
        adapter.notifyDataSetChanged();
    }

    public void setMonthTextColor(int textColor)
    {
        if (this.monthPaint.getColor() != textColor)
        {
            this.monthPaint.setColor(textColor);
            invalidateDays();
        }
    }

    public void setMonthTextSize(float monthTextSize)
    {
        if (this.monthPaint.getTextSize() != monthTextSize)
        {
            this.monthPaint.setTextSize(monthTextSize);
            this.requestLayoutDays();
            this.invalidateDays();
        }
    }

    public void setOnDateChangeListener(OnDateChangeListener listener)
    {
        this.dateChangeListener = listener;
    }

    public void setSpacing(int spacing)
    {
        if (this.spacing != spacing)
        {
            this.spacing = spacing;
            this.requestLayoutDays();
            this.invalidateDays();
        }
    }

    /**
     * Also replaces weekDividerHeight with the drawable's intrinsic height, or 0 for none, so call
     * setWeekDividerHeight afterwards to override it.
     */
    public void setWeekDivider(Drawable divider)
    {
        if (this.weekDivider != divider)
        {
            this.weekDivider = divider;
            this.weekDividerHeight = Math.max(0, divider != null ? divider.getIntrinsicHeight() : 0);
            this.requestLayoutDays();
            this.invalidateDays();
        }
    }

    /**
     * Negative heights are clamped to 0, which turns the dividers off in drawWeekDividers.
     */
    public void setWeekDividerHeight(int height)
    {
        if (height < 0)
        {
            height = 0;
        }

        if (this.weekDividerHeight != height)
        {
            this.weekDividerHeight = height;
            this.requestLayoutDays();
            this.invalidateDays();
        }
    }

    /**
     * Only the MonthViews currently attached to the list are redrawn. Views bound later read the
     * shared paints and fields when they draw.
     */
    private void invalidateDays()
    {
        for (int i = 0, count = this.listView.getChildCount(); i < count; i ++)
        {
            this.listView.getChildAt(i).invalidate();
        }
    }

    private void requestLayoutDays()
    {
        for (int i = 0, count = this.listView.getChildCount(); i < count; i ++)
        {
            this.listView.getChildAt(i).requestLayout();
        }
    }

    /**
     * The two locale constants are compared by reference. Those two get short month names in the
     * title; any other locale gets full names.
     */
    private boolean shouldUseLongMonthNames()
    {
        Locale current = locale;
        if (current == Locales.CONSTANTS.POLISH)
        {
            return false;
        }
        if (current == Locales.CONSTANTS.CZECH)
        {
            return false;
        }
        return true;
    }

    /**
     * Called from the constructor before minCalendar and maxCalendar exist; copyCalendar turns
     * those nulls into calendars set to now. Later calls keep each calendar's instant while
     * switching the locale.
     */
    private void setCurrentLocale(Locale locale)
    {
        if (locale.equals(this.locale))
        {
            return;
        }

        this.locale = locale;
        this.minCalendar = copyCalendar(minCalendar, locale);
        this.maxCalendar = copyCalendar(maxCalendar, locale);
        this.scratchCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), locale);

        if (shouldUseLongMonthNames())
        {
            this.monthNames = DateFormatSymbols.getInstance(locale).getMonths();
        }
        else
        {
            this.monthNames = DateFormatSymbols.getInstance(locale).getShortMonths();
        }
    }

    /**
     * Returns a new UTC calendar for the given locale holding the same instant, or the current
     * time when calendar is null.
     */
    private Calendar copyCalendar(Calendar calendar, Locale locale)
    {
        if (calendar == null)
        {
            return Calendar.getInstance(TimeZone.getTimeZone("UTC"), locale);
        }
        final long currentTimeMillis = calendar.getTimeInMillis();
        final Calendar newCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), locale);
        newCalendar.setTimeInMillis(currentTimeMillis);
        return newCalendar;
    }

    /**
     * Month is zero-based as in Calendar. February gets 29 days when the year is divisible by 4,
     * and any month outside 0..11 throws.
     */
    private static int getDaysInMonth(int month, int year)
    {
        switch (month)
        {
            case 0:
            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 11:
                return 31;
            case 3:
            case 5:
            case 8:
            case 10:
                return 30;
            case 1:
                return (year % 4 == 0) ? 29 : 28;
            default:
                throw new IllegalArgumentException("Invalid month");
        }
    }

    /**
     * Counts whole months from minCalendar's month, ignoring days. For example, a minimum in
     * November 2020 and a date in February 2021 give 1 * 12 + (1 - 10) = 3.
     */
    private int getMonthOffset(long timeInMillis)
    {
        scratchCalendar.setTimeInMillis(timeInMillis);

        final int yearOffset = scratchCalendar.get(Calendar.YEAR) - minCalendar.get(Calendar.YEAR);
        final int monthOffset = scratchCalendar.get(Calendar.MONTH) - minCalendar.get(Calendar.MONTH);

        return yearOffset * 12 + monthOffset;
    }

    /**
     * Estimates how far below a MonthView's top the date's row ends, using the same parts as
     * onMeasure plus the adapter's top padding. For example, day 20 in a month whose first-day
     * offset is 3 gives weeksOffset (20 + 3) / 7 = 3, so four cell rows and three gaps are
     * counted.
     */
    private int getMonthTop(final long timeInMillis)
    {
        scratchCalendar.setTimeInMillis(timeInMillis);
        final int currentDayOfTheMonth = scratchCalendar.get(Calendar.DAY_OF_MONTH);
        scratchCalendar.set(Calendar.DAY_OF_MONTH, 1);
        final int weeksOffset = (currentDayOfTheMonth + CalendarUtils.dayOfWeekIndex(scratchCalendar)) / 7;

        int height = (int) monthPaint.getFontSpacing();
        height += spacing;
        height += weekDayPaint.getFontSpacing();
        height += spacing;
        height += cellSize * (weeksOffset + 1);
        height += (spacing + weekDividerHeight) * weeksOffset;
        height += adapter.paddingVertical;

        return height;
    }

}
