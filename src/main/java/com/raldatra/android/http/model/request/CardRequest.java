/*
 * Wraps payment card details (number, holder, expiry month and year) in a single Card object
 * serialized under the "payment_card" key; a Builder fills the Card and build() hands it to the
 * request.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

public final class CardRequest extends BaseRequest {

    public static class Builder {

        private Card card;

        private Builder() {
            card = new Card();
        }

        /**
         * Passes the Builder's own Card without copying, so a later setter on the same Builder
         * also changes requests already built.
         */
        public CardRequest build() {
            return new CardRequest(card);
        }

        public Builder setExpirationMonth(Integer expirationMonth) {
            card.expirationMonth = expirationMonth;
            return this;
        }

        public Builder setExpirationYear(Integer expirationYear) {
            card.expirationYear = expirationYear;
            return this;
        }

        public Builder setHolder(String holder) {
            card.holder = holder;
            return this;
        }

        public Builder setNumber(String number) {
            card.number = number;
            return this;
        }
    }

    private static class Card {

        /**
         * Boxed Integer, so an expiry that was never set stays null.
         */
        @SerializedName("expiration_month")
        Integer expirationMonth;

        @SerializedName("expiration_year")
        Integer expirationYear;

        @SerializedName("holder")
        String holder;

        @SerializedName("number")
        String number;
    }

    @SerializedName("payment_card")
    private final Card paymentCard;

    public static Builder builder() {
        return new Builder();
    }

    private CardRequest(Card card) {
        paymentCard = card;
    }
}
