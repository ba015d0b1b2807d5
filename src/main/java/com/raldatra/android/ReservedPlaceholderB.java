/*
 * Declares an empty final class with no members or behavior.
 */
package com.raldatra.android;

public final class ReservedPlaceholderB {
}
