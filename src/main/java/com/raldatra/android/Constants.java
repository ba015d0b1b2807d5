/*
 * Holds no members.
 */
package com.raldatra.android;

public final class Constants {
}
