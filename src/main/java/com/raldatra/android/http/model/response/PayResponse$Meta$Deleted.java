/*
 * Lists the ids of coupons that were deleted.
 */
package com.raldatra.android.http.model.response;

public final class PayResponse$Meta$Deleted {
    public String[] couponIds;
}
