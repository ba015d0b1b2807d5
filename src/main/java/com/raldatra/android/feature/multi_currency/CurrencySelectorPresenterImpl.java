/*
 * Drives the selector screen. start refreshes rates on the IO scheduler and delivers them on the
 * main thread as rows built against the stored base currency. If the refresh fails, it falls back
 * to cached rates. With no cached rates, it shows a network or generic error and closes the
 * screen. savePreferredCurrency writes the chosen domain with the MANUAL source, and
 * syncPreferredCurrency sends the chosen ISO code and finishes the screen whatever the outcome.
 * Every subscription goes into one composite that stop clears.
 */
package com.raldatra.android.feature.multi_currency;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.CurrencyRates;
import com.raldatra.android.feature.multi_currency.api.CurrencyService;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyRatesCache;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.feature.multi_currency.mapper.CurrencyRowMapper;
import com.raldatra.android.feature.multi_currency.persistence.CurrencySource;
import com.raldatra.android.http.model.request.UserRequest;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.util.InstanceLogger;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.scheduler.SchedulerProvider;

import java.util.List;

public class CurrencySelectorPresenterImpl implements CurrencySelectorPresenter {

    private static final String TAG = Logger.truncateTag(CurrencySelectorPresenterImpl.class.getSimpleName());
    private final CurrencySelectorView view;
    private final CurrencyService currencyApi;
    private final CurrencyRatesCache cache;
    private final CurrencyStore preferenceStore;
    private final CurrencyRowMapper mapper;
    private final NetworkStatus networkStatus;
    /**
     * Collects the start and sync subscriptions, so stop can cancel them together.
     */
    rx.subscriptions.CompositeSubscription subscriptions;
    private final SchedulerProvider scheduler;
    private InstanceLogger logger;

    public CurrencySelectorPresenterImpl(CurrencySelectorView view, CurrencyService currencyApi,
                                         CurrencyRatesCache cache, CurrencyStore preferenceStore,
                                         CurrencyRowMapper mapper, NetworkStatus networkStatus,
                                         SchedulerProvider scheduler, InstanceLogger logger) {
        this.view = view;
        this.currencyApi = currencyApi;
        this.cache = cache;
        this.preferenceStore = preferenceStore;
        this.mapper = mapper;
        this.networkStatus = networkStatus;
        this.scheduler = scheduler;
        this.logger = logger;
        subscriptions = new rx.subscriptions.CompositeSubscription();
    }

    private void displayCurrencies(CurrencyRates currencyRates) {
        CurrencyDomain currencyDomain = preferenceStore.getBaseCurrency();
        // The base currency is read at display time, so a choice saved by savePreferredCurrency
        // shows on the next load.
        List<CurrencyRow> currencies = mapper.toRows(currencyRates.domains, currencyDomain);
        view.showCurrencies(currencyRates, currencies);
    }

    @Override
    public void start() {
        rx.Subscription subscription = currencyApi.refreshRates().subscribeOn(scheduler.io()).observeOn(scheduler.mainThread())
                .subscribe(new rx.SingleSubscriber<CurrencyRates>() {
                    @Override
                    public void onSuccess(CurrencyRates currencyRates) {
                        displayCurrencies(currencyRates);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Cached rates are used only after a failed refresh, never first.
                        CurrencyRates cachedRates = cache.getCachedRates();
                        if (cachedRates != null) {
                            displayCurrencies(cachedRates);
                        } else {
                            // Connectivity is checked only to choose the message; either way the
                            // screen closes, because nothing can be listed.
                            if (!networkStatus.isOnline()) {
                                view.showNoNetworkError();
                            } else {
                                view.showGenericError();
                            }
                            view.close();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void stop() {
        if (subscriptions != null) {
            // clear cancels the held subscriptions but leaves the composite usable, so a later
            // start can add new ones. After unsubscribe, newly added subscriptions would be
            // cancelled at once.
            subscriptions.clear();
        }
    }

    @Override
    public void syncPreferredCurrency(CurrencyRow active) {
        // The request carries only the chosen ISO code, built by the mapper.
        UserRequest userRequest = mapper.buildRequest(active.isoCode);
        rx.Subscription subscription = currencyApi.fetchRates(userRequest).subscribeOn(scheduler.io()).observeOn(scheduler.mainThread())
                .subscribe(new rx.SingleSubscriber<MetaAccountResponse>() {
                    @Override
                    public void onSuccess(MetaAccountResponse meta) {
                        view.finishWithResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed sync is only logged, and the screen still finishes with a
                        // result, because the fragment has already saved the choice locally.
                        logger.logError(TAG, "User preferred currency sync failed : " + e.getMessage());
                        view.finishWithResult();
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void savePreferredCurrency(List<CurrencyDomain> currencies, CurrencyRow active) {
        // The MANUAL label makes CurrencyDefaultSelector.load skip automatic selection from then
        // on.
        preferenceStore.setBaseCurrency(mapper.findDomainByRow(currencies, active));
        preferenceStore.setBaseCode(CurrencySource.MANUAL.label);
    }

}
