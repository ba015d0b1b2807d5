/*
 * Builds the body of a payment request. Setters fill one Payment object, and build() wraps it so
 * that Gson writes it under "payment". The builder keeps sharing that object with the requests it
 * has built.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.util.ListUtils;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class PaymentRequest extends BaseRequest {

    private static final class Payment {

        @SerializedName("cents")
        Integer cents;
        @SerializedName("currency")
        String currency;
        @SerializedName("exchange_ids")
        List<String> exchangeIds;
        @SerializedName("mean")
        String mean;
        @SerializedName("order_id")
        String orderId;
        @SerializedName("pnr_ids")
        List<String> pnrIds;
    }
    
    public static final class PaymentBuilder {

        private Payment payment = new Payment();

        /**
         * No validation is done, so order id, currency and the id lists may still be null when the
         * request is built.
         */
        public PaymentRequest build() {
            return new PaymentRequest(payment);
        }

        /**
         * The currency string is stored as given, with no format check.
         */
        public PaymentBuilder setCurrency(String value) {
            payment.currency = value;
            return this;
        }

        public PaymentBuilder setExchangeIds(List<String> value) {
            payment.exchangeIds = ListUtils.toArrayList(value);
            return this;
        }

        public PaymentBuilder setOrderId(String value) {
            payment.orderId = value;
            return this;
        }

        public PaymentBuilder setPnrIds(List<String> value) {
            payment.pnrIds = ListUtils.toArrayList(value);
            return this;
        }

        /**
         * Presets mean to "free" and cents to 0. No setter changes either field, so every request
         * built here carries those two values.
         */
        private PaymentBuilder() {
            payment.mean = "free";
            payment.cents = 0;
        }
    }

    public static PaymentBuilder builder() {
        return new PaymentBuilder();
    }

    private PaymentRequest(Payment payment) {
        this.payment = payment;
    }

    @SerializedName("payment")
    private final Payment payment;
}
