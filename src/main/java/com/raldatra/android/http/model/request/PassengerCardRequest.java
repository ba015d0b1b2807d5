/*
 * Builds the body of a passenger card request. Setters fill a single Card object, and build()
 * wraps it so that Gson writes it under "card" using the annotated names. The builder keeps
 * sharing that Card with every request it returns, and fields never set remain null.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.util.date.DateComponents;
import com.google.gson.annotations.SerializedName;

public final class PassengerCardRequest extends BaseRequest {

    /**
     * Seven plain fields with no behaviour. The class is private, so only the builder can fill it.
     */
    private static class Card {

        @SerializedName("destination_id")
        String destinationId;
        @SerializedName("expiration_date")
        DateComponents expirationDate;
        @SerializedName("number")
        String number;
        @SerializedName("origin_id")
        String originId;
        @SerializedName("passenger_id")
        String passengerId;
        @SerializedName("reference")
        String reference;
        @SerializedName("via_id")
        String viaId;
    }

    public static class PassengerCardBuilder {

        private final Card card = new Card();

        /**
         * No field is checked, so a request may be built with any or all of its fields still null.
         */
        public PassengerCardRequest build() {
            return new PassengerCardRequest(card);
        }

        public PassengerCardBuilder setDestinationId(String value) {
            card.destinationId = value;
            return this;
        }

        public PassengerCardBuilder setExpirationDate(DateComponents value) {
            // Stores a new DateComponents constructed from value instead of the caller's instance;
            // null passes through as null.
            card.expirationDate = value != null ? new DateComponents(value) : null;
            return this;
        }

        public PassengerCardBuilder setNumber(String value) {
            card.number = value;
            return this;
        }

        public PassengerCardBuilder setOriginId(String value) {
            card.originId = value;
            return this;
        }

        public PassengerCardBuilder setPassengerId(String value) {
            card.passengerId = value;
            return this;
        }

        public PassengerCardBuilder setReference(String reference) {
            card.reference = reference;
            return this;
        }

        public PassengerCardBuilder setViaId(String viaId) {
            card.viaId = viaId;
            return this;
        }

        private PassengerCardBuilder() {
        }
    }

    /**
     * The only entry point, since the builder's constructor is private.
     */
    public static PassengerCardBuilder builder() {
        return new PassengerCardBuilder();
    }

    private PassengerCardRequest(Card card) {
        this.card = card;
    }

    @SerializedName("card")
    private final Card card;
}
