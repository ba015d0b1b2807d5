/*
 * Matches transactions whose status is exactly Status.ERROR; a null status does not match. Used as
 * IS_ERROR.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Status;
import com.raldatra.android.util.functional.Predicate;

final class PayResponse$Transaction$2 extends Predicate<PayResponse$Transaction> {
    PayResponse$Transaction$2() {
    }

    @Override
    public boolean test(PayResponse$Transaction transaction) {
        return transaction.status == Status.ERROR;
    }
}
