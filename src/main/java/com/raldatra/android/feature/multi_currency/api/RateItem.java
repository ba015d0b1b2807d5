/*
 * Gson model of one rate entry, read from the JSON keys currency and rate.
 */
package com.raldatra.android.feature.multi_currency.api;

import com.google.gson.annotations.SerializedName;

public class RateItem {
    @SerializedName("currency") public String currency;
    @SerializedName("rate") public float rate;
}
