/*
 * Holds an estimated refund amount, currency and display label.
 */
package com.raldatra.android.http.model.response;

public class RefundEstimateResponse$RefundEstimate {
    public Integer cents;
    public String currency;
    public String formattedLabel;
}
