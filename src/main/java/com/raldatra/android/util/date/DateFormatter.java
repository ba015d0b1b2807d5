/*
 * Contract for turning instants, durations and patterns into display strings.
 */
package com.raldatra.android.util.date;

public interface DateFormatter
{
    String format(String pattern, ZonedInstant when);
    String formatTime(long millis);
    String formatDate(ZonedInstant when);
}
