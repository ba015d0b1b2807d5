/*
 * Builds a payment request body that Gson serializes under "payment" holding only an order id and
 * a CVV code. A fresh builder from builder() owns one data object, its setters fill it and chain,
 * and build() wraps that object without copying it.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Data used to make a payment.
 */
public final class CvvPaymentRequest extends BaseRequest {
    @SerializedName("payment")
    private final CvvPaymentData payment;

    public static CvvPaymentRequestBuilder builder() {
        return new CvvPaymentRequestBuilder();
    }

    private CvvPaymentRequest(CvvPaymentData cvvPaymentData) {
        payment = cvvPaymentData;
    }

    private static class CvvPaymentData {
        @SerializedName("order_id")
        String orderId;

        @SerializedName("cvv_code")
        String cvvCode;
    }

    public static class CvvPaymentRequestBuilder {
        private CvvPaymentData payment;

        private CvvPaymentRequestBuilder() {
            payment = new CvvPaymentData();
        }

        /**
         * Requests built from one builder share its data object, so later setter calls reach them
         * too.
         */
        public CvvPaymentRequest build() {
            return new CvvPaymentRequest(payment);
        }

        public CvvPaymentRequestBuilder setOrderId(String orderId) {
            payment.orderId = orderId;
            return this;
        }


        public CvvPaymentRequestBuilder setCvvCode(String cvvCode) {
            payment.cvvCode = cvvCode;
            return this;
        }
    }
}
