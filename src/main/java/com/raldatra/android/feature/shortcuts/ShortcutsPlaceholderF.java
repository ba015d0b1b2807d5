/*
 * Declares an empty final class with no fields or methods.
 */
package com.raldatra.android.feature.shortcuts;

public final class ShortcutsPlaceholderF {
}
