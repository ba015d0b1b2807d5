package com.raldatra.android;

/**
 * Styleables read by the calendar and the checkable list items, declared in
 * res/values/attrs_widgets.xml.
 */
public final class Styleable {
    public static final int[] CALENDAR_VIEW = R.styleable.CalendarView;
    public static final int[] SimpleCheckableView = R.styleable.SimpleCheckableView;

    private Styleable() {
    }
}
