/*
 * Payment confirmation result holding one payment entry, with only the inherited id and status
 * fields.
 */
package com.raldatra.android.http.model.response;

import com.google.gson.annotations.SerializedName;

public final class ConfirmationResponse extends PaymentBase {

    @SerializedName("payment")
    public ConfirmedPayment payment;

    public static final class ConfirmedPayment extends PaymentEntry {

    }

}
