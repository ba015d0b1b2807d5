/*
 * Declares turning an Instant into a single day label string.
 */
package com.raldatra.android.text.format;

import com.raldatra.android.util.date.Instant;

public interface DateFormatSource {
    String formatDay(Instant instant);
}
