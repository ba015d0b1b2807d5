/*
 * Response model carrying one refund estimate.
 */
package com.raldatra.android.http.model.response;

public class RefundEstimateResponse extends ApiResponse {
    public RefundEstimateResponse$RefundEstimate refundEstimate;
}
