/*
 * An immutable currency: an ISO code and its rate, made parcelable through Parceler's generated
 * wrapper.
 */
package com.raldatra.android.feature.multi_currency.api;

import org.parceler.Parcel;

@Parcel
public class CurrencyDomain {
    public final String isoCode;
    public final float rate;

    public CurrencyDomain(String isoCode, float rate) {
        this.isoCode = isoCode;
        this.rate = rate;
    }
}
