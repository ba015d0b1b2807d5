/*
 * Builds a payment request by filling one Payment through chained Builder setters, which build
 * then wraps. Fields that are never set stay null, because the boxed Integer fields have no
 * default value.
 */
package com.raldatra.android.http.model.request;

public final class PayRequest extends ApiRequest {

    static class Payment {

        Integer cents;

        String[] couponIds;

        String currency;

        String cvvCode;

        Integer expirationMonth;

        Integer expirationYear;

        String holder;

        String number;

        String[] pnrIds;

    }

    private final Payment payment;

    PayRequest(Payment payment) {
        this.payment = payment;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private Payment payment;

        Builder() {
            payment = new Payment();
        }

        public Builder cents(int cents) {
            payment.cents = cents;
            return this;
        }

        /**
         * Stores a clone, so later writes to the caller's array do not change the request; a null
         * array throws NullPointerException here.
         */
        public Builder couponIds(String[] couponIds) {
            payment.couponIds = couponIds.clone();
            return this;
        }

        public Builder currency(String currency) {
            payment.currency = currency;
            return this;
        }

        public Builder cvvCode(String cvvCode) {
            payment.cvvCode = cvvCode;
            return this;
        }

        /**
         * Month and year are stored exactly as given, with no range check.
         */
        public Builder expirationMonth(int expirationMonth) {
            payment.expirationMonth = expirationMonth;
            return this;
        }

        public Builder expirationYear(int expirationYear) {
            payment.expirationYear = expirationYear;
            return this;
        }

        public Builder holder(String holder) {
            payment.holder = holder;
            return this;
        }

        public Builder number(String number) {
            payment.number = number;
            return this;
        }

        public Builder pnrIds(String[] pnrIds) {
            // Copied the same way as couponIds, and a null argument likewise throws.
            payment.pnrIds = pnrIds.clone();
            return this;
        }

        /**
         * Every build call shares the same Payment, so setter calls made later also affect earlier
         * results.
         */
        public PayRequest build() {
            return new PayRequest(payment);
        }

    }

}
