/*
 * Builds a payment body serialized under "payment" holding only an order id. The builder owns one
 * data object from construction; setOrderId fills it and each build() wraps that same object in a
 * new request, so later setter calls reach earlier requests too.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Payment request carrying an order ID.
 */
public final class PaymentOrderRequest extends BaseRequest {
    @SerializedName("payment")
    private final PaymentOrderData payment;

    public static PaymentOrderRequestBuilder builder() {
        return new PaymentOrderRequestBuilder();
    }

    private PaymentOrderRequest(PaymentOrderData paymentOrderData) {
        payment = paymentOrderData;
    }

    private static final class PaymentOrderData {
        @SerializedName("order_id")
        String orderId;
    }

    public static final class PaymentOrderRequestBuilder {
        private PaymentOrderData payment;

        private PaymentOrderRequestBuilder() {
            payment = new PaymentOrderData();
        }

        public PaymentOrderRequest build() {
            return new PaymentOrderRequest(payment);
        }

        public PaymentOrderRequestBuilder setOrderId(String orderId) {
            payment.orderId = orderId;
            return this;
        }
    }
}
