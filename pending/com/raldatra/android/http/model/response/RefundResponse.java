/*
 * PNR response that adds refund details to the inherited PNR data.
 */
package com.raldatra.android.http.model.response;

public class RefundResponse extends UpdatePnrsResponse {
    public RefundResponse$Refund refund;
}
