/*
 * Gson model of the rates reply: a base code and a list of rate entries.
 */
package com.raldatra.android.feature.multi_currency.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RatesResponse {
    @SerializedName("base") public String base;
    @SerializedName("rates") public List<RateItem> rates;
}
