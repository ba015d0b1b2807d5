package com.raldatra.android.http.model.response;

/**
 * Wraps the deleted-items block of a payment response.
 */
public final class PayResponse$Meta {
    public PayResponse$Meta$Deleted deleted;
}
