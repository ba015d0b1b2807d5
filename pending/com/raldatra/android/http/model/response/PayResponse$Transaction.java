/*
 * Holds one payment transaction's amount, currency, status and message.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Status;
import com.raldatra.android.util.functional.Predicate;
import com.raldatra.android.util.functional.ValueMapper;

public final class PayResponse$Transaction {
    /**
     * Shared stateless mapper, reused by PayResponse when collecting error messages.
     */
    public static final ValueMapper<PayResponse$Transaction, String> GET_MESSAGE = new PayResponse$Transaction$1();
    /**
     * Package-private filter that selects failed transactions.
     */
    static final Predicate<PayResponse$Transaction> IS_ERROR = new PayResponse$Transaction$2();
    public Integer cents;
    public String currency;
    public String message;
    public Status status;
    public String system;
}
