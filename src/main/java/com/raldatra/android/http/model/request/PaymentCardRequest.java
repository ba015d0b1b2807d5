/*
 * Builds a payment card request body holding only a label. setLabel writes into one PaymentCard
 * object, and build() wraps it so that Gson writes it under "payment_card".
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

public final class PaymentCardRequest extends BaseRequest {

    private static class PaymentCard {

        @SerializedName("label")
        String label;
    }

    public static class PaymentCardBuilder {

        /**
         * Shared with every request this builder returns, so a later setLabel changes them too.
         */
        private PaymentCard paymentCard = new PaymentCard();

        public PaymentCardRequest build() {
            return new PaymentCardRequest(paymentCard);
        }

        public PaymentCardBuilder setLabel(String label) {
            paymentCard.label = label;
            return this;
        }

        private PaymentCardBuilder() {
        }
    }

    public static PaymentCardBuilder builder() {
        return new PaymentCardBuilder();
    }

    private PaymentCardRequest(PaymentCard paymentCard) {
        this.paymentCard = paymentCard;
    }

    @SerializedName("payment_card")
    private final PaymentCard paymentCard;
}
