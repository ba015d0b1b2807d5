/*
 * Collects card fields through a Builder into a package-private Card holder, then wraps that
 * holder in a CreateCardRequest. The builder writes into one Card object, and build hands over
 * that same object without copying it.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.util.Moment;

/**
 * Represents an {@link com.raldatra.android.http.model.Card} create request
 */
public final class CreateCardRequest extends ApiRequest {

    /**
     * String representation for remote names
     */
    static class Card {
        Moment expirationDate;
        String number;
        String passengerId;
        String reference;
    }

    private final Card card;

    CreateCardRequest(final Card build) {
        card = build;
    }

    /**
     * @return a new Builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters can be called in any order and more than once; the last value wins, and any field
     * never set stays null.
     */
    public static class Builder {

        private final Card mCard;

        Builder() {
            mCard = new Card();
        }

        public Builder expirationDate(final Moment date) {
            mCard.expirationDate = date;
            return this;
        }

        public Builder number(final String number) {
            mCard.number = number;
            return this;
        }

        public Builder passengerId(final String passengerId) {
            mCard.passengerId = passengerId;
            return this;
        }

        public Builder reference(final String reference) {
            mCard.reference = reference;
            return this;
        }

        /**
         * Each call wraps the same Card, so two built requests share it, and later setter calls
         * also change requests already built.
         */
        public CreateCardRequest build() {
            return new CreateCardRequest(mCard);
        }
    }
}
