/*
 * Carries a payment id and its Status.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Status;

public final class ThreeDSResponse extends ApiResponse {
    public String paymentId;
    public Status status;
}
