/*
 * Declares a final class with no fields, methods or behaviour.
 */
package com.raldatra.android;

public final class EmptyHolder {}
