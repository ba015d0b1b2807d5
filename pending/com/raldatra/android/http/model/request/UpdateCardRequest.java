/*
 * Builds a card-update request: the Builder's setters fill one Card object and build wraps it in
 * an UpdateCardRequest. Setters can be called in any order, and any left unset stay null.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.util.Moment;

public final class UpdateCardRequest extends ApiRequest {

    static class Card {

        Moment expirationDate;

        String number;

        String reference;

    }

    private final Card card;

    UpdateCardRequest(Card card) {
        this.card = card;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final Card mCard;

        Builder() {
            mCard = new Card();
        }

        public Builder expirationDate(Moment expirationDate) {
            mCard.expirationDate = expirationDate;
            return this;
        }

        public Builder number(String number) {
            mCard.number = number;
            return this;
        }

        public Builder reference(String reference) {
            mCard.reference = reference;
            return this;
        }

        /**
         * Each call wraps the same Card, so setter calls made after build also change requests
         * already built.
         */
        public UpdateCardRequest build() {
            return new UpdateCardRequest(mCard);
        }

    }

}
