/*
 * Holds a payment's amount in cents, its currency, status, the PNR ids it covers and its
 * per-transaction results.
 */
package com.raldatra.android.http.model.response;

import java.util.List;

public final class PayResponse$Payment {
    public Integer cents;
    public String currency;
    public String id;
    public String[] pnrIds;
    public PayResponse$Payment$Status status;
    public List<PayResponse$Transaction> transactions;
    public String verificationForm;
}
