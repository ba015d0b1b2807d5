/*
 * Builds a refund request carrying an amount in cents, a currency, a pnrId and folder ids; the
 * Builder's setters fill one Refund and build wraps it.
 */
package com.raldatra.android.http.model.request;

import java.util.Collections;
import java.util.List;

public class RefundRequest extends ApiRequest {

    static class Refund {
        Integer cents;
        String currency;
        List<String> folderIds;
        String pnrId;
    }

    private final Refund refund;

    RefundRequest(Refund refund) {
        this.refund = refund;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final Refund mRefund;

        Builder() {
            mRefund = new Refund();
        }

        public Builder pnrId(String pnrId) {
            mRefund.pnrId = pnrId;
            return this;
        }

        public Builder folderIds(List<String> folderIds) {
            // An unmodifiable view rather than a copy, so the caller's later edits remain visible;
            // a null list throws NullPointerException.
            mRefund.folderIds = Collections.unmodifiableList(folderIds);
            return this;
        }

        /**
         * Takes a boxed Integer, so unlike PayRequest's cents setter a null amount can be passed.
         */
        public Builder cents(Integer cents) {
            mRefund.cents = cents;
            return this;
        }

        public Builder currency(String currency) {
            mRefund.currency = currency;
            return this;
        }

        public RefundRequest build() {
            return new RefundRequest(mRefund);
        }

    }

}
