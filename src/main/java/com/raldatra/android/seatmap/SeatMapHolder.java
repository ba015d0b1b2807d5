/*
 * Declares an empty final class with no members or behavior.
 */
package com.raldatra.android.seatmap;

public final class SeatMapHolder {
}
