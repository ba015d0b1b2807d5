/*
 * Empty final class with no members or behaviour.
 */
package com.raldatra.android;

public final class PlaceholderHolder {}
