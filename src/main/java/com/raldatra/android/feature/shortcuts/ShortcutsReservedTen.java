/*
 * An empty final class with no state or methods.
 */
package com.raldatra.android.feature.shortcuts;

public final class ShortcutsReservedTen {
}
