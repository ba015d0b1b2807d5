/*
 * Shows a calendar plus a set of hour buttons and turns taps on them into one selected date and
 * hour, kept between a min and a max bound. Taps on either go through the two listeners. They
 * build a candidate in a shared scratch object and pass it to applySelectedDate, which clamps it
 * into the range, redraws through updateCalendar and reports it to the OnDateTimeSelectedListener.
 * The hour buttons are built in onViewCreated from the hours passed to newInstance, so each
 * button's index in the container matches its position in pickableHours. The bounds and the
 * selection are saved with the instance state and reapplied after the view is rebuilt.
 */
package com.raldatra.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.CalendarView;

import java.util.Arrays;
import java.util.Objects;

/**
 * Fragment that presents a date and time picker.
 */
public final class DateTimePickerFragment extends BaseFragment2 {
    /**
     * Keys for the values written in onSaveInstanceState and read back in onViewCreated.
     */
    private static final String STATE_IN_HINT = "arg:inwardHint";
    private static final String STATE_MIN_DATE = "arg:minDateComponents";
    private static final String STATE_MAX_DATE = "arg:maxDateComponents";
    private static final String STATE_SELECTED_DATE = "arg:selectedDateComponents";

    /**
     * Keys for the arguments written by newInstance and read in onCreate.
     */
    private static final String ARG_HOURS = "arg:pickableHoursOfDay";
    private static final String ARG_TRACKING = "arg:sourceTracking";

    /**
     * Both bounds start at the current time and are only changed in place by setDateRange, so
     * these fields are never null.
     */
    private final DateComponents minDate = DateComponents.now();
    private final DateComponents maxDate = DateComponents.now();
    /**
     * Null means nothing is selected; applySelectedDate creates it for the first candidate and
     * afterwards overwrites it in place.
     */
    private DateComponents selectedDate;

    /**
     * Shared working object: the two view listeners build candidates in it and formatHour
     * overwrites its hour, so its contents only hold right after the call that set them.
     */
    private final DateComponents scratchDate = DateComponents.now();

    // Hours for the time picker
    private int[] pickableHours;

    /**
     * Chooses the inward or outward segment of the tracking screen path; it is saved with the
     * instance state.
     */
    private boolean inwardHint;

    private CalendarView calendarView;
    private TrackingContext sourceTracking;
    private HoursContainer hoursContainer;

    private OnDateTimeSelectedListener listener;

    /**
     * Tapping the hour that is already chosen dismisses the picker. Any other hour keeps the
     * selected day, or the min day when nothing is selected, and sets the new hour: with 10:00 on
     * the 5th selected, tapping 14 gives 14:00 on the 5th.
     */
    private final View.OnClickListener hourClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int hourIndex = hoursContainer.indexOfHour(view);
            // A view that is not in the container yields -1 and is ignored, as is any index past
            // the end of the hour list.
            if (hourIndex < 0 || hourIndex >= pickableHours.length) {
                return;
            }

            final int selectedHour = pickableHours[hourIndex];
            if (selectedDate != null && selectedDate.getHour() == selectedHour) {
                if (listener != null) {
                    listener.onDismissed();
                }
            } else {
                // The selected or min date is copied first so every field the hour does not set
                // has a value before the hour is overwritten.
                scratchDate.setDateFrom(selectedDate != null ? selectedDate : minDate);
                scratchDate.setHour(selectedHour);
                applySelectedDate(scratchDate, true);
            }
        }
    };

    /**
     * A date change keeps the selected hour, or the min hour when nothing is selected, and
     * replaces the day; clicking a date only dismisses.
     */
    private final CalendarView.OnDateChangeListener dateChangeListener = new CalendarView.OnDateChangeListener() {
        @Override
        public void onDateChanged(CalendarView calendarView, int year, int month, int dayOfMonth) {
            scratchDate.setDateFrom(selectedDate != null ? selectedDate : minDate);
            // The calendar's month is one lower than the value DateComponents is given here, so
            // calendar month 0 is stored as 1.
            scratchDate.setDate(year, month + 1, dayOfMonth);
            applySelectedDate(scratchDate, true);
        }

        @Override
        public void onDateClicked(CalendarView calendarView, int year, int month, int dayOfMonth) {
            if (listener != null) {
                listener.onDismissed();
            }
        }
    };

    /**
     * The hour array must not be null. updateCalendar looks hours up with a binary search, so the
     * array has to be in ascending order for the highlight to find them.
     */
    public static DateTimePickerFragment newInstance(int[] pickableHoursOfDay, TrackingContext sourceTracking) {
        Objects.requireNonNull(pickableHoursOfDay);
        final DateTimePickerFragment fragment = new DateTimePickerFragment();
        final Bundle args = new Bundle();
        args.putIntArray(ARG_HOURS, pickableHoursOfDay);
        args.putParcelable(ARG_TRACKING, sourceTracking);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates one hour button, labels it with the formatted hour and attaches the shared click
     * listener. The order in which buttons are added defines their hour index.
     */
    private void addHourView(int hour) {
        final Context context = getActivity();

        final LayoutInflater inflater = LayoutInflater.from(context);
        final ViewGroup container = hoursContainer.getContainer();
        // Passing the target container with attachToRoot false gives the view that parent's layout
        // params without attaching it; HoursContainer.addView attaches it afterwards.
        final View view = inflater.inflate(R.layout.fragment_date_time_picker_item, container, false);

        view.setOnClickListener(hourClickListener);

        final TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(formatHour(hour));
        text.setBackground(DrawableFactory.createOutlinedBackground(getContext()));
        text.setTextColor(androidx.core.content.ContextCompat.getColorStateList(getActivity(), R.color.calendar_view_hour_of_day));
        hoursContainer.addView(view);
    }

    private void notifyListener() {
        if (listener != null && selectedDate != null) {
            listener.onDateSelected(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay(), selectedDate.getHour());
        }
    }

    /**
     * Reuses scratchDate, so it overwrites that object's hour.
     */
    private String formatHour(int hour) {
        scratchDate.setHour(hour);
        return DateFormatter.formatHour(getActivity(), scratchDate);
    }

    /**
     * A null dateComponents clears the selection. A candidate on the same day and hour as the
     * current selection is ignored, and anything outside the range is clamped to min or max.
     */
    private void applySelectedDate(DateComponents dateComponents, boolean shouldNotifyListener) {
        // Clearing a selection that is already empty does nothing, not even a redraw or a
        // notification.
        if (selectedDate == null && dateComponents == null) {
            return;
        }

        if (dateComponents == null) {
            selectedDate = null;
        } else {
            if (selectedDate == null) {
                selectedDate = DateComponents.now();
            } else if (selectedDate.isSameHour(dateComponents)) {
                // A candidate on the same day and hour returns before the redraw and the
                // notification, so a repeated candidate never notifies twice.
                return;
            }

            selectedDate.setDateFrom(dateComponents);

            // The candidate is clamped to min first and then to max. setDateRange keeps max no
            // earlier than min, so the result ends up in range.
            if (minDate != null && selectedDate.isBefore(minDate)) {
                selectedDate.setDateFrom(minDate);
            }

            if (maxDate != null && selectedDate.isAfter(maxDate)) {
                selectedDate.setDateFrom(maxDate);
            }
        }

        // The redraw comes before the notification, so the views already show the value the
        // listener receives.
        updateCalendar();

        if (shouldNotifyListener) {
            notifyListener();
        }
    }

    /**
     * Pushes the bounds and the selection to the calendar, then marks, selects and enables the
     * hour buttons; it does nothing while there is no view.
     */
    private void updateCalendar() {
        if (getView() == null || minDate == null || maxDate == null) {
            return;
        }

        calendarView.setMinDate(minDate.toMillis());
        calendarView.setMaxDate(maxDate.toMillis());
        // -1 is passed when there is no selection.
        calendarView.setDate(selectedDate == null ? -1 : selectedDate.toMillis());

        int selectedHourIndex;
        if (selectedDate != null) {
            // Arrays.binarySearch returns a negative value for an hour that is not in the list.
            // For example, 14 in {8, 12, 16} gives -3, and then the first button is highlighted
            // instead.
            selectedHourIndex = Arrays.binarySearch(pickableHours, selectedDate.getHour());
            if (selectedHourIndex < 0) {
                selectedHourIndex = 0;
            }
        } else {
            selectedHourIndex = -1;
        }

        final int pickableHourCount = hoursContainer.getHourCount();
        // The button count equals pickableHours.length because onViewCreated adds one button per
        // entry, so pickableHours[i] is valid here.
        for (int i = 0; i < pickableHourCount; i++) {
            hoursContainer.setHourSelected(i, i == selectedHourIndex);

            // Disable the hours that fall outside the min and max dates
            boolean enabled = true;
            if (selectedDate != null && minDate.isSameDay(selectedDate)) {
                // On the min day, hours from the min hour onward are allowed: a min of 12:00
                // enables 12 and 16 of {8, 12, 16}.
                enabled = pickableHours[i] >= minDate.getHour();
            }
            if (selectedDate != null && maxDate.isSameDay(selectedDate)) {
                // On the max day the max hour itself is excluded, so a max of 16:00 enables only 8
                // and 12. When min and max fall on the same day, both tests apply.
                enabled = enabled && maxDate.getHour() > pickableHours[i];
            }

            hoursContainer.setHourEnabled(i, enabled);
        }
    }

    /**
     * The same min-then-max clamp as applySelectedDate, run after the bounds change; it neither
     * redraws nor notifies.
     */
    private void clampSelectedDate() {
        if (selectedDate != null) {
            if (selectedDate.isBefore(minDate)) {
                selectedDate.setDateFrom(minDate);
            }

            if (selectedDate.isAfter(maxDate)) {
                selectedDate.setDateFrom(maxDate);
            }
        }
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // sourceTracking is read from the arguments in onCreate, so this needs onCreate to have
        // run.
        return sourceTracking.getPath().append("date", inwardHint ? "inward" : "outward");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        pickableHours = args.getIntArray(ARG_HOURS);
        sourceTracking = args.getParcelable(ARG_TRACKING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_date_time_picker, container, false);
    }

    @Override
    public void onDestroyView() {
        // Drops the references to the destroyed views; updateCalendar and onHiddenChanged check
        // getView() before they touch them.
        calendarView = null;
        hoursContainer = null;

        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (getView() != null && !hidden) {
            // When the fragment is shown again, the calendar jumps without animation to the
            // selection, or to the min date when nothing is selected.
            DateComponents dateToScroll = selectedDate != null ? selectedDate : minDate;
            if (dateToScroll != null) {
                calendarView.scrollToDate(dateToScroll.toMillis(), false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_IN_HINT, inwardHint);

        if (minDate != null) {
            outState.putParcelable(STATE_MIN_DATE, minDate);
        }

        if (maxDate != null) {
            outState.putParcelable(STATE_MAX_DATE, maxDate);
        }

        if (selectedDate != null) {
            outState.putParcelable(STATE_SELECTED_DATE, selectedDate);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        calendarView = (CalendarView) v.findViewById(R.id.calendar_view);
        calendarView.setOnDateChangeListener(dateChangeListener);
        calendarView.setDayOfMonthBackground(DrawableFactory.createPressableBackground(getContext()));

        hoursContainer = HoursContainer.wrap(v);
        // The hour buttons are added before state is restored so that updateCalendar has buttons
        // to mark.
        for (int i : pickableHours) {
            addHourView(i);
        }

        // Restore the last state
        if (savedInstanceState != null) {
            inwardHint = savedInstanceState.getBoolean(STATE_IN_HINT);

            final DateComponents loadedMin = savedInstanceState.getParcelable(STATE_MIN_DATE);
            final DateComponents loadedMax = savedInstanceState.getParcelable(STATE_MAX_DATE);
            if (loadedMin != null && loadedMax != null) {
                // The bounds are restored only when both were saved; setDateRange then clamps the
                // selection and redraws.
                setDateRange(loadedMin, loadedMax);
            }

            final DateComponents loadedSelected = savedInstanceState.getParcelable(STATE_SELECTED_DATE);
            if (loadedSelected != null) {
                // The restored selection is reported to the listener again.
                applySelectedDate(loadedSelected, true);
            }
        }

        // Runs even without saved state so a new view shows the current bounds and selection.
        updateCalendar();
    }

    /**
     * Notifies the listener of the currently selected date and time.
     */
    public void notifySelected() {
        // Does nothing when no listener is set or nothing is selected.
        notifyListener();
    }

    public void setListener(OnDateTimeSelectedListener listener) {
        this.listener = listener;
    }

    public void setInwardHint(boolean inwardHint) {
        this.inwardHint = inwardHint;
    }

    /**
     * Sets the range selectable in this date picker.
     *
     * @param min the min date
     * @param max the max date
     */
    public void setDateRange(DateComponents min, DateComponents max) {
        // A max earlier than min is raised to min, which changes the caller's max object.
        if (max.isBefore(min)) {
            max.setDateFrom(min);
        }

        // A bound is replaced only when the current value is not on the same day and hour as the
        // given one.
        if (!minDate.isSameHour(min)) {
            minDate.setDateFrom(min);
        }

        if (!maxDate.isSameHour(max)) {
            maxDate.setDateFrom(max);
        }

        // The selection is clamped to the new bounds before the redraw, and the listener is not
        // told of the clamp.
        clampSelectedDate();
        updateCalendar();
    }

    public void setSelectedDate(DateComponents dateComponents) {
        // A selection set from code is clamped and redrawn but not reported to the listener.
        applySelectedDate(dateComponents, false);
    }

    /**
     * Listener notified of the date and time selection.
     */
    public interface OnDateTimeSelectedListener {
        /**
         * @param year       the year
         * @param month      the selected month
         * @param dayOfMonth the day of the month
         * @param hourOfDay  the hour of the day
         */
        void onDateSelected(int year, int month, int dayOfMonth, int hourOfDay);

        /**
         * Called when the current selection is clicked again.
         */
        void onDismissed();
    }

    /**
     * Hides whether the hour buttons sit in one grid or in two rows, and gives them a flat index
     * 0..n-1 in the order they were added.
     */
    private static abstract class HoursContainer {

        public static HoursContainer wrap(View containerView) {
            final View containerLandscape = containerView.findViewById(R.id.time_picker_container_landscape);
            // The grid is used when the inflated layout has the landscape time container;
            // otherwise the two-row container is used.
            return containerLandscape != null ? new GridHoursContainer(containerLandscape) : new LinearHoursContainer(containerView.findViewById(R.id.time_picker_container));
        }

        public abstract void addView(View view);

        public abstract int getHourCount();

        public abstract ViewGroup getContainer();

        public abstract int indexOfHour(View view);

        public abstract void setHourEnabled(int childIndex, boolean enabled);

        public abstract void setHourSelected(int childIndex, boolean selected);
    }

    /**
     * In the grid, the child index and the hour index are the same.
     */
    private static class GridHoursContainer extends HoursContainer {

        private final GridLayout gridLayout;

        public GridHoursContainer(View container) {
            gridLayout = (GridLayout) container;
        }

        @Override
        public void addView(View view) {
            gridLayout.addView(view);
        }

        @Override
        public int getHourCount() {
            return gridLayout.getChildCount();
        }

        @Override
        public ViewGroup getContainer() {
            return gridLayout;
        }

        @Override
        public int indexOfHour(View view) {
            return gridLayout.indexOfChild(view);
        }

        @Override
        public void setHourEnabled(int childIndex, boolean enabled) {
            gridLayout.getChildAt(childIndex).setEnabled(enabled);
            // The text view is enabled separately from its parent so that both show the state.
            gridLayout.getChildAt(childIndex).findViewById(R.id.text).setEnabled(enabled);
        }

        @Override
        public void setHourSelected(int childIndex, boolean selected) {
            gridLayout.getChildAt(childIndex).setSelected(selected);
        }
    }

    /**
     * The first four hours go in the first row and the rest in the second.
     */
    private static class LinearHoursContainer extends HoursContainer {

        private final LinearLayout firstLine;
        private final LinearLayout secondLine;

        public LinearHoursContainer(View container) {
            firstLine = (LinearLayout) container.findViewById(R.id.first_line);
            secondLine = (LinearLayout) container.findViewById(R.id.second_line);
        }

        /**
         * Maps a flat index to a row; for example, index 5 is child 1 of the second row.
         */
        private View getHourView(int childIndex) {
            if (childIndex < 4) {
                return firstLine.getChildAt(childIndex);
            }
            return secondLine.getChildAt(childIndex - 4);
        }

        private boolean hasRoomInFirstLine() {
            return firstLine.getChildCount() < 4;
        }

        @Override
        public void addView(View view) {
            if (hasRoomInFirstLine()) {
                firstLine.addView(view);
            } else {
                secondLine.addView(view);
            }
        }

        @Override
        public int getHourCount() {
            return firstLine.getChildCount() + secondLine.getChildCount();
        }

        /**
         * Returns the row the next added view will go into, which addHourView uses as the inflate
         * parent.
         */
        @Override
        public ViewGroup getContainer() {
            if (hasRoomInFirstLine()) {
                return firstLine;
            } else {
                return secondLine;
            }
        }

        @Override
        public int indexOfHour(View view) {
            final int firstIndex = firstLine.indexOfChild(view);
            if (firstIndex >= 0) {
                return firstIndex;
            }
            final int secondIndex = secondLine.indexOfChild(view);
            if (secondIndex >= 0) {
                // Children of the second row are offset by the four slots of the first row.
                return secondIndex + 4;
            }

            return -1;
        }

        @Override
        public void setHourEnabled(int childIndex, boolean enabled) {
            getHourView(childIndex).setEnabled(enabled);
            getHourView(childIndex).findViewById(R.id.text).setEnabled(enabled);
        }

        @Override
        public void setHourSelected(int childIndex, boolean selected) {
            getHourView(childIndex).setSelected(selected);
        }
    }
}
