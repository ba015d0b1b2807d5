/*
 * Supplies a Locale asynchronously as an RxJava Single, given a timeout.
 */
package com.raldatra.android.util;

import java.util.Locale;

import rx.Single;

public interface LocaleSource {
    Single<Locale> fetchLocale(long timeout);
}
