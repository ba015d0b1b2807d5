/*
 * Outcome of a payment, given as a payment id plus an error-or-success status mapped from the
 * lowercase JSON values.
 */
package com.raldatra.android.http.model.response;

import com.google.gson.annotations.SerializedName;

public final class PaymentResultResponse extends BaseResponse {

    @SerializedName("payment_id")
    public String paymentId;
    @SerializedName("status")
    public PaymentResultStatus status;

    public enum PaymentResultStatus {
        @SerializedName("error") ERROR,
        @SerializedName("success") SUCCESS,
    }

}
