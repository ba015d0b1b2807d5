/*
 * Picks a base currency automatically unless the user has chosen one manually. load takes rates
 * from the cache, or fetches them on the IO scheduler and handles them on the main thread. It then
 * stores the domain whose ISO code matches the device locale, labelled AUTOMATIC. If no domain
 * matches, or the fetch fails, it keeps the stored base currency but labels it DEFAULT. cancel
 * drops a pending fetch. The choice and its source label are written to the CurrencyStore, where
 * the selector screen's MANUAL label stops later automatic picks.
 */
package com.raldatra.android.feature.multi_currency;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.CurrencyRates;
import com.raldatra.android.feature.multi_currency.api.CurrencyService;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyRatesCache;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.feature.multi_currency.persistence.CurrencySource;
import com.raldatra.android.util.scheduler.SchedulerProvider;

public class CurrencyDefaultSelector {

    private final CurrencyService api;
    private final CurrencyStore preferenceStore;
    private final CurrencyRatesCache cache;
    private final SchedulerProvider scheduler;
    private final CurrencyHelper currencyHelper;
    /**
     * Set only when load has to fetch rates; it stays null when the cache answered.
     */
    private rx.Subscription subscription;

    /**
     * Instantiates a new Currency default selector.
     *
     * @param api             the api
     * @param preferenceStore the preference store
     * @param cache           the cache
     * @param scheduler       the scheduler
     * @param currencyHelper  the currency helper
     */
    public CurrencyDefaultSelector(CurrencyService api,
                                   CurrencyStore preferenceStore,
                                   CurrencyRatesCache cache,
                                   SchedulerProvider scheduler,
                                   CurrencyHelper currencyHelper) {
        this.api = api;
        this.preferenceStore = preferenceStore;
        this.cache = cache;
        this.scheduler = scheduler;
        this.currencyHelper = currencyHelper;
    }

    /**
     * The loop does not stop at the first match: if several domains match, each is saved in turn
     * and the last one stays stored. Matching ignores case, so "eur" matches "EUR".
     */
    private void selectDeviceCurrency(CurrencyRates currencyRates) {
        String deviceCurrencyCode = currencyHelper.getDefaultCurrencyCode();
        boolean defaultDeviceCurrencyMatch = false;
        for (CurrencyDomain domain : currencyRates.domains) {
            if (domain.isoCode.equalsIgnoreCase(deviceCurrencyCode)) {
                saveSelection(CurrencySource.AUTOMATIC, domain);
                defaultDeviceCurrencyMatch = true;
            }
        }
        if (!defaultDeviceCurrencyMatch) {
            // With no match, the current base currency is kept but its source is relabelled
            // DEFAULT.
            saveSelection(CurrencySource.DEFAULT, preferenceStore.getBaseCurrency());
        }
    }

    /**
     * Writes the domain and the source label together, so the two stored values stay in step.
     */
    private void saveSelection(CurrencySource state, CurrencyDomain domain) {
        preferenceStore.setBaseCurrency(domain);
        preferenceStore.setBaseCode(state.label);
    }

    /**
     * Method to call to cancel asynchronous operation
     */
    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Method to call to trigger this operation. Unless the currency was chosen manually, selects the currency
     * matching the device locale, or keeps the stored base currency if none matches.
     */
    public void load() {

        // A MANUAL source means the user picked a currency on the selector screen, so the
        // automatic choice must not overwrite it.
        if (preferenceStore.getBaseCode().equals(CurrencySource.MANUAL.label)) {
            return;
        }
        CurrencyRates cachedRates = cache.getCachedRates();

        // With cached rates the selection happens synchronously on the calling thread, and no
        // subscription is created.
        if (cachedRates != null) {
            selectDeviceCurrency(cachedRates);
        } else {
            subscription = api.refreshRates().subscribeOn(scheduler.io()).observeOn(scheduler.mainThread())
                    .subscribe(new rx.SingleSubscriber<CurrencyRates>() {
                        @Override
                        public void onSuccess(CurrencyRates currencyRates) {
                            selectDeviceCurrency(currencyRates);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed fetch is handled like a missing match.
                            saveSelection(CurrencySource.DEFAULT, preferenceStore.getBaseCurrency());
                        }
                    });
        }
    }

}
