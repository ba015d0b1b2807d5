/*
 * Payment response that adds payment details and metadata to the PNR data inherited from
 * UpdatePnrsResponse.
 */
package com.raldatra.android.http.model.response;

import android.text.TextUtils;

import com.raldatra.android.util.functional.ListFilter;

public final class PayResponse extends UpdatePnrsResponse {
    public PayResponse$Meta meta;
    public PayResponse$Payment payment;

    /**
     * Counts PARTIAL as success too; ERROR or a null status gives false.
     */
    public boolean isAtLeastPartialSuccess() {
        return this.payment.status == PayResponse$Payment$Status.PARTIAL || this.payment.status == PayResponse$Payment$Status.SUCCESS;
    }

    public String getFailureReason() {
        // Keeps ERROR transactions, takes their messages, drops null messages and joins the rest
        // with newlines. For example, two errors with messages "a" and null give "a".
        return TextUtils.join("\n", ListFilter.from(this.payment.transactions).filter(PayResponse$Transaction.IS_ERROR).map(PayResponse$Transaction.GET_MESSAGE).nonNull().toList());
    }
}
