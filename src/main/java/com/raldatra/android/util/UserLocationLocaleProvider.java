/*
 * fetchLocale chains the location provider, localeOf and an error fallback into one Single. It
 * then zips that with a timer on the io scheduler, so the emission waits for whichever of the two
 * finishes later. The fields are only read, so one instance can serve several calls.
 */
package com.raldatra.android.util;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.raldatra.android.util.scheduler.SchedulerProvider;
import com.raldatra.android.util.string_resource.StringResolver;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Single;

/**
 * The locale of the country the user stands in: the last location, its country from the geocoder,
 * that country's language. Where any step fails it falls back to the language of the device.
 * The answer comes no sooner than the given time, in milliseconds.
 */
public class UserLocationLocaleProvider implements LocaleSource {

    private final LocationProvider locationProvider;
    private final StringResolver stringResolver;
    private final Geocoder geocoder;
    private final LocaleResolver2 localeResolver;
    private final SchedulerProvider schedulerProvider;

    public UserLocationLocaleProvider(LocationProvider locationProvider, StringResolver stringResolver,
                                      Geocoder geocoder, LocaleResolver2 localeResolver,
                                      SchedulerProvider schedulerProvider) {
        this.locationProvider = locationProvider;
        this.stringResolver = stringResolver;
        this.geocoder = geocoder;
        this.localeResolver = localeResolver;
        this.schedulerProvider = schedulerProvider;
    }

    private Locale localeOf(Location location) throws Exception {
        // Asks the geocoder for at most one address. No address, or a country code the resolver
        // maps to null, throws so that the fallback takes over.
        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        Locale locale = addresses == null || addresses.isEmpty() ? null
                : localeResolver.localeForCode(addresses.get(0).getCountryCode());
        if (locale == null) {
            throw new IllegalStateException("No language for the location");
        }
        return locale;
    }

    @Override
    public Single<Locale> fetchLocale(long timeout) {
        // The fallback also catches a failure of getLastLocation itself, not only of the
        // geocoding.
        Single<Locale> locale = locationProvider.getLastLocation()
                .map(location -> {
                    try {
                        return localeOf(location);
                    } catch (Exception e) {
                        // Exceptions.propagate wraps the checked exception in a RuntimeException,
                        // so it can leave the lambda and reach onErrorReturn.
                        throw rx.exceptions.Exceptions.propagate(e);
                    }
                })
                .onErrorReturn(error -> localeResolver.localeForTag(Locale.getDefault().getLanguage()));
        // zip emits once both sides have emitted. With a 500 ms timeout, a locale ready after 100
        // ms arrives at 500 ms, and one ready after 800 ms arrives at 800 ms.
        return Single.zip(locale, rx.Observable.timer(timeout, TimeUnit.MILLISECONDS, schedulerProvider.io()).toSingle(),
                (result, tick) -> result);
    }
}
