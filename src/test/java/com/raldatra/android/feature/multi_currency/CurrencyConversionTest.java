/*
 * Covers three parts of the display-currency feature. CurrencyConverter converts an amount in
 * minor units by a rate, CurrencyLabelMapper joins a symbol and an ISO code, and
 * CurrencyRatesCacheImpl keeps rates through a CurrenciesStore. The cache test uses an anonymous
 * store backed by a one-slot array. Saving and loading therefore meet on the same
 * PersistedCurrencies instance, passing through the stored mappers in each direction.
 */
package com.raldatra.android.feature.multi_currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.CurrencyRates;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyRatesCacheImpl;
import com.raldatra.android.feature.multi_currency.exception.CurrencyRatesUnavailableException;
import com.raldatra.android.feature.multi_currency.mapper.StoredCurrencyMapper;
import com.raldatra.android.feature.multi_currency.mapper.StoredRatesMapper;
import com.raldatra.android.feature.multi_currency.persistence.CurrenciesStore;
import com.raldatra.android.feature.multi_currency.persistence.PersistedCurrencies;

import org.junit.Test;

import java.util.Arrays;
import java.util.Locale;

/** Display-currency rules: conversion with rounding (JPY has no minor unit), labels and the rates cache. */
public class CurrencyConversionTest {

    private final CurrencyConverter converter = new CurrencyConverter();

    @Test
    public void convertsMinorUnitsAndRoundsHalfUp() {
        // 12345 × 0.5 = 6172.5, which rounds half up to 6173.
        assertEquals(6173, converter.convertAmount(12345, new CurrencyDomain("GBP", 0.5f)));
        // 10 at rate 1.05 lands on the half, 10.5, and must come out as 11 rather than 10.
        assertEquals(11, converter.convertAmount(10, new CurrencyDomain("CHF", 1.05f)));
        // The source has two decimals and the target has none: 123.45 × 2 = 246.9, which rounds to
        // 247 whole units.
        assertEquals(247, converter.convertAmount(12345, new CurrencyDomain("JPY", 2f)));
    }

    @Test
    public void labelsShowSymbolAndIsoCode() {
        // The symbol depends on the default locale, so it is pinned to US here and restored in
        // finally so other tests are not affected.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            assertEquals("$/USD", new CurrencyLabelMapper(new CurrencySymbolFunction()).call(new CurrencyDomain("USD", 1f)));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void ratesCacheRoundTripsAndFailsWhenEmpty() {
        // A one-element array is used so the anonymous store can assign to it. It starts as null,
        // which stands for an empty store.
        final PersistedCurrencies[] stored = new PersistedCurrencies[1];
        CurrenciesStore store = new CurrenciesStore() {
            @Override
            public PersistedCurrencies getCurrencies() {
                return stored[0];
            }

            @Override
            public void saveCurrencies(PersistedCurrencies currencies) {
                stored[0] = currencies;
            }
        };
        CurrencyRatesCacheImpl cache = new CurrencyRatesCacheImpl(store, new StoredRatesMapper(new StoredCurrencyMapper()));

        // Nothing has been saved yet, so getCachedRates returns null rather than throwing.
        assertNull(cache.getCachedRates());
        Throwable error = null;
        try {
            cache.loadRates().toBlocking().value();
        } catch (RuntimeException e) {
            // toBlocking can wrap the error in a RuntimeException, so the cause is unwrapped when
            // there is one.
            error = e.getCause() != null ? e.getCause() : e;
        }
        assertTrue(error instanceof CurrencyRatesUnavailableException);

        cache.saveRates(new CurrencyRates("EUR", Arrays.asList(new CurrencyDomain("EUR", 1f), new CurrencyDomain("GBP", 0.85f))));
        CurrencyRates loaded = cache.loadRates().toBlocking().value();
        assertEquals("EUR", loaded.base);
        assertEquals("GBP", loaded.domains.get(1).isoCode);
        // A delta of 0 means the rate must come back exactly as it was saved.
        assertEquals(0.85f, loaded.domains.get(1).rate, 0f);
    }
}
