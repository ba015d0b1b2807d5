/*
 * Shows the list of currencies, lets the user pick one, and then closes. onCreateView builds the
 * adapter and a presenter wired to the rates cache and currency store from CurrencyFactory.
 * onResume asks the presenter to load rates, which come back through showCurrencies, and onDestroy
 * stops its pending work. A tap on a row records an analytics event, saves the matching currency
 * as a manual choice, and syncs it. The sync's completion ends the activity with RESULT_OK.
 */
package com.raldatra.android.feature.multi_currency;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.raldatra.android.R;
import com.raldatra.android.analytics.ga.GoogleAnalyticsTracker;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.CurrencyRates;
import com.raldatra.android.feature.multi_currency.api.CurrencyRepository;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyRatesCache;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.feature.multi_currency.api.interactor.RemoteCurrencyInteractor;
import com.raldatra.android.feature.multi_currency.mapper.CurrencyRowMapperImpl;
import com.raldatra.android.feature.multi_currency.mapper.RatesResponseMapper;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.util.InstanceLogger;
import com.raldatra.android.util.scheduler.DefaultSchedulerProvider;
import com.raldatra.android.util.tracking.TrackingPath;

import java.util.List;

public class CurrencySelectorFragment extends BaseFragment2 implements CurrencySelectorView {

    private CurrencySelectorPresenter presenter;
    private CurrencyListAdapter adapter;
    /**
     * Domains from the last rates shown. A tap looks up the selected row in this list, so the list
     * is filled only once showCurrencies has run.
     */
    private List<CurrencyDomain> currencies;

    private rx.functions.Action1<CurrencyRow> onCurrencySelected = new rx.functions.Action1<CurrencyRow>() {
        @Override
        public void call(CurrencyRow currencyRow) {
            GoogleAnalyticsTracker.getInstance(getContext()).trackCurrencySwitch(currencyRow.isoCode);
            // The local save runs first and does not wait for the sync, so the choice stays stored
            // even if the sync fails.
            presenter.savePreferredCurrency(currencies, currencyRow);
            presenter.syncPreferredCurrency(currencyRow);
        }
    };

    /**
     * The same cache and store objects go into both the repository and the presenter, so both work
     * on one cache and one store.
     */
    private CurrencySelectorPresenterImpl createPresenter() {
        ApiClient apiClient = getAccount().getApiClient();
        RatesResponseMapper ratesResponseMapper = new RatesResponseMapper();
        CurrencyRatesCache cache = CurrencyFactory.createPreferredCurrencyInteractor(getContext());
        CurrencyStore preferenceStore = CurrencyFactory.createCurrencyListInteractor(getContext());

        return new CurrencySelectorPresenterImpl(
                this,
                new CurrencyRepository(new RemoteCurrencyInteractor(apiClient, ratesResponseMapper), cache, preferenceStore),
                cache,
                preferenceStore,
                new CurrencyRowMapperImpl(new CurrencyLabelMapper(new CurrencySymbolFunction())),
                new NetworkStatusChecker(getContext()),
                new DefaultSchedulerProvider(),
                new InstanceLogger()
        );
    }

    static CurrencySelectorFragment newInstance() {
        return new CurrencySelectorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_currency_selector, container, false);
        RecyclerView recyclerView = initRecyclerView(view);
        adapter = new CurrencyListAdapter();
        recyclerView.setAdapter(adapter);
        presenter = createPresenter();
        // The callback is set while the list is still empty, so holders created later, when rows
        // arrive, pick it up.
        adapter.setOnSelected(onCurrencySelected);

        return view;
    }

    private RecyclerView initRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.currency_selector_recycler_view);
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(getContext(), 1));
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a new fetch, so returning to the screen refreshes the list.
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's subscriptions, so a pending fetch or sync no longer calls back
        // into this fragment.
        presenter.stop();
    }

    @Override
    public void showNoNetworkError() {
        Toast.makeText(getContext(), R.string.ui_errors_http_noNetwork, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.ui_errors_defaultIncident, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showCurrencies(CurrencyRates currencyRates, List<CurrencyRow> currenciesRows) {
        currencies = currencyRates.domains;
        // The rows and their domains come from the same rates, so a tapped row can be mapped back
        // to its domain.
        adapter.setCurrencies(currenciesRows);
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("settings", "currencySwitcher");
    }

    @Override
    public String getTrackingLabel() {
        return super.getTrackingLabel();
    }

    @Override
    public void close() {
        // Finishes without a result; the presenter calls this after an error, when nothing can be
        // listed.
        getActivity().finish();
    }

    @Override
    public void finishWithResult() {
        // Sets RESULT_OK with no data, so the caller learns of the change only from the result
        // code.
        getActivity().setResult(Activity.RESULT_OK, null);
        ((Activity) getContext()).finish();
    }


}
