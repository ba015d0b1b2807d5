/*
 * Builds a payment request body that Gson serializes under "payment" with the order id, card
 * number, holder name, CVV and expiry month and year. builder() returns a fresh builder owning one
 * data object; the setters fill it field by field and return the builder for chaining, and build()
 * wraps that object.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Data used to make a payment.
 */
public final class CreditCardPaymentRequest extends BaseRequest {
    @SerializedName("payment")
    private final CreditCardData payment;

    public static CreditCardPaymentRequestBuilder builder() {
        return new CreditCardPaymentRequestBuilder();
    }

    private CreditCardPaymentRequest(CreditCardData creditCardData) {
        payment = creditCardData;
    }

    private static class CreditCardData {
        @SerializedName("order_id")
        String orderId;

        @SerializedName("number")
        String number;

        @SerializedName("holder")
        String holder;

        @SerializedName("cvv_code")
        String cvvCode;

        /**
         * Boxed Integer rather than int, so an unset month stays null instead of defaulting to
         * zero; Gson leaves null fields out by default.
         */
        @SerializedName("expiration_month")
        Integer expirationMonth;

        @SerializedName("expiration_year")
        Integer expirationYear;
    }

    public static class CreditCardPaymentRequestBuilder {
        private CreditCardData payment;

        private CreditCardPaymentRequestBuilder() {
            payment = new CreditCardData();
        }

        /**
         * Every call passes the same data object, so setter calls made after build() also change
         * requests already built.
         */
        public CreditCardPaymentRequest build() {
            return new CreditCardPaymentRequest(payment);
        }

        public CreditCardPaymentRequestBuilder setOrderId(String orderId) {
            payment.orderId = orderId;
            return this;
        }

        public CreditCardPaymentRequestBuilder setNumber(String number) {
            payment.number = number;
            return this;
        }

        public CreditCardPaymentRequestBuilder setHolder(String holder) {
            payment.holder = holder;
            return this;
        }

        public CreditCardPaymentRequestBuilder setCvvCode(String cvvCode) {
            payment.cvvCode = cvvCode;
            return this;
        }

        /**
         * The int argument is autoboxed into the Integer field, so this setter cannot reset the
         * month back to null.
         */
        public CreditCardPaymentRequestBuilder setExpirationMonth(int month) {
            payment.expirationMonth = month;
            return this;
        }

        public CreditCardPaymentRequestBuilder setExpirationYear(int year) {
            payment.expirationYear = year;
            return this;
        }
    }
}
