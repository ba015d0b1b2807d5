/*
 * Declares an empty public final class with no members.
 */
package com.raldatra.android;

public final class Placeholder {
}
