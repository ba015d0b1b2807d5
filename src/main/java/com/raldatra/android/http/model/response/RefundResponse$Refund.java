/*
 * Holds a refund's display label only.
 */
package com.raldatra.android.http.model.response;

public class RefundResponse$Refund {
    public String formattedLabel;
}
