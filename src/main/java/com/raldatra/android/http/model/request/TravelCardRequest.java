/*
 * Builds the body of a travel card request. Setters fill one Card object, and build() wraps it so
 * that Gson writes it under "card". Unlike the passenger card body, it carries no passenger id.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.util.date.DateComponents;
import com.google.gson.annotations.SerializedName;

public final class TravelCardRequest extends BaseRequest {

    /**
     * Six fields, none of which build() requires to be set.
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
        @SerializedName("reference")
        String reference;
        @SerializedName("via_id")
        String viaId;
    }

    public static class TravelCardBuilder {

        /**
         * Created once and shared with every request built, so later setters still reach those
         * requests.
         */
        private final Card card = new Card();

        public TravelCardRequest build() {
            return new TravelCardRequest(card);
        }

        public TravelCardBuilder setDestinationId(String value) {
            card.destinationId = value;
            return this;
        }

        public TravelCardBuilder setExpirationDate(DateComponents value) {
            // Keeps a new DateComponents built from value, not the caller's instance; null leaves
            // the date unset.
            card.expirationDate = value != null ? new DateComponents(value) : null;
            return this;
        }

        public TravelCardBuilder setNumber(String value) {
            card.number = value;
            return this;
        }

        public TravelCardBuilder setOriginId(String value) {
            card.originId = value;
            return this;
        }

        public TravelCardBuilder setReference(String value) {
            card.reference = value;
            return this;
        }

        public TravelCardBuilder setViaId(String value) {
            card.viaId = value;
            return this;
        }

        private TravelCardBuilder() {
        }
    }

    /**
     * The only entry point, since the builder's constructor is private.
     */
    public static TravelCardBuilder builder() {
        return new TravelCardBuilder();
    }

    private TravelCardRequest(Card card) {
        this.card = card;
    }
    @SerializedName("card")
    private final Card card;
}
