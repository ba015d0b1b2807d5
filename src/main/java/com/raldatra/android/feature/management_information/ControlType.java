/*
 * Form control kinds with their lowercase wire strings, plus a lenient enum lookup.
 */
package com.raldatra.android.feature.management_information;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

public enum ControlType {

  TEXT("text"),
  NUMERIC("numeric"),
  LIST("list");

  public final String value;

  ControlType(String value) {
    this.value = value;
  }

  public static <T extends Enum<T>> T safeValueOf(Class<T> e, String value) {
    if (e == null || value == null) {
      return null;
    }

    // Trims and upper-cases with Locale.ROOT, so " numeric " becomes NUMERIC; an unknown name is
    // reported to Crashlytics and yields null, as does a null argument.
    try {
      return Enum.valueOf(e, value.trim().toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException exception) {
      FirebaseCrashlytics.getInstance().recordException(exception);
      FirebaseCrashlytics.getInstance().log("Could not find string in Enum : " + value);
    }

    return null;
  }
}
