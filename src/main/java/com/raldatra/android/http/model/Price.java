/*
 * Gson model of a price offer: an amount in cents, an optional penalty in cents, a currency and
 * any attached messages.
 */
package com.raldatra.android.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Price {
    @SerializedName("id")
    public String offerId;

    @SerializedName("cents")
    public Integer cents;

    @SerializedName("penalty_cents")
    public Integer penaltyCents;

    @SerializedName("currency")
    public String currency;

    @SerializedName("messages")
    public List<Message2> messages;
}
