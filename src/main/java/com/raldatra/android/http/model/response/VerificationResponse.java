/*
 * Payment entry that needs verification; it adds a verification URL and a verification form string
 * to the inherited id and status.
 */
package com.raldatra.android.http.model.response;

import com.google.gson.annotations.SerializedName;

public final class VerificationResponse extends PaymentBase {

    @SerializedName("payment")
    public VerifiedPayment payment;

    public static final class VerifiedPayment extends PaymentEntry {

        @SerializedName("verification_url")
        public String verificationUrl;

        @SerializedName("verification_form")
        public String verificationForm;

    }

}
