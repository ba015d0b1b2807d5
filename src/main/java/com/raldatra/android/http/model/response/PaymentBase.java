/*
 * Base for payment responses. PaymentEntry gives each payment an id and a status, and the status
 * enum maps the two waiting values from JSON. Gson leaves status null for any other value.
 */
package com.raldatra.android.http.model.response;

import com.google.gson.annotations.SerializedName;

public abstract class PaymentBase extends BaseResponse {

    public static abstract class PaymentEntry {
        @SerializedName("id")
        public String id;
        @SerializedName("status")
        public PaymentEntryStatus status;

    }

    public enum PaymentEntryStatus {
        @SerializedName("waiting_for_confirmation") WAITING_FOR_CONFIRMATION,
        @SerializedName("waiting_for_verification") WAITING_FOR_VERIFICATION,
    }

}
