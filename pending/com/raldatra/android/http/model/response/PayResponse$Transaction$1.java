/*
 * Maps a transaction to its message field, which may be null; used as GET_MESSAGE.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.util.functional.ValueMapper;

final class PayResponse$Transaction$1 extends ValueMapper<PayResponse$Transaction, String> {
    PayResponse$Transaction$1() {
    }

    @Override
    public String apply(PayResponse$Transaction transaction) {
        return transaction.message;
    }
}
