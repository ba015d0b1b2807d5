/*
 * Maps the network rates reply to CurrencyRates and works as an Rx Func1, so it can be passed
 * straight to map. Each entry becomes a CurrencyDomain, the list is sorted by ISO code ignoring
 * case, and the base code is copied unchanged.
 */
package com.raldatra.android.feature.multi_currency.mapper;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.CurrencyRates;
import com.raldatra.android.feature.multi_currency.api.RateItem;
import com.raldatra.android.feature.multi_currency.api.RatesResponse;
import com.raldatra.android.util.OrderedComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Func1;

public class RatesResponseMapper implements Func1<RatesResponse, CurrencyRates> {
    @Override
    public CurrencyRates call(RatesResponse response) {
        List<CurrencyDomain> domains = new ArrayList<>();
        for (RateItem item : response.rates) {
            domains.add(new CurrencyDomain(item.currency, item.rate));
        }
        sortByIsoCode(domains);
        return new CurrencyRates(response.base, domains);
    }

    private void sortByIsoCode(List<CurrencyDomain> currencies) {
        Collections.sort(currencies, new OrderedComparator<CurrencyDomain>() {
            @Override
            public int compare(CurrencyDomain o1, CurrencyDomain o2) {
                return o1.isoCode.compareToIgnoreCase(o2.isoCode);
            }
        });
    }
}
