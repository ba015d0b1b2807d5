/*
 * Builds a search request body that lists passengers with their travel cards, serialized by Gson
 * under "passengers". A Builder, started with an empty Body for SearchRequestBuilder, fills that
 * list in one of two ways. addPassenger takes every session from the SessionStore singleton, with
 * its bookings as cards, while setPassengers takes parallel lists of ids and card references.
 * Either call replaces the list the other set, and build passes the inherited currency with the
 * Body to SearchRequest.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.http.model.TravelCard;
import com.raldatra.android.model.Passenger;
import com.raldatra.android.model.SessionStore;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Stream;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public final class PassengerCardsRequest extends SearchRequest {

    public static class Builder extends SearchRequestBuilder<Builder, Body> {

        private Builder() {
            super(new Body());
        }

        /**
         * Every session becomes one entry, in the order getSessions returns them; the sessionId
         * only chooses which entry receives the CUI, and the match uses equals, so any session
         * equal to the chosen passenger also gets it.
         */
        public Builder addPassenger(final String cui, final String sessionId) {
            final SessionStore sessionStore = SessionStore.getInstance();
            final Passenger passenger = sessionStore.getSession(sessionId);
            // The CUI is only sent for the passenger of the given session
            data.passengers = Stream.of(sessionStore.getSessions())
                    .map(new Mapper<Passenger, PassengerCards>() {
                        @Override
                        public PassengerCards apply(Passenger value) {
                            return PassengerCards.of(value, (value.equals(passenger) ? cui : null), sessionStore.getBookings(value));
                        }
                    })
                    .collect(Collectors.<PassengerCards>toList());

            return this;
        }

        /**
         * Names a signed-in user's passengers by id (the server knows their birth dates), each with
         * the references of its cards, index by index.
         */
        public Builder setPassengers(final List<String> ids, final List<List<String>> cardReferences) {
            data.passengers = new ArrayList<>();
            // cardReferences must have at least ids.size() entries or get(i) throws
            // IndexOutOfBoundsException; extra entries are ignored. For ids ["a","b"] and
            // references [["r1"],[]], passenger "a" gets one card "r1" and "b" gets an empty card
            // list. Age and card numbers stay null.
            for (int i = 0; i < ids.size(); i++) {
                final PassengerCards passenger = new PassengerCards();
                passenger.id = ids.get(i);
                passenger.label = ids.get(i);
                passenger.cards = new ArrayList<>();
                for (String reference : cardReferences.get(i)) {
                    final Card card = new Card();
                    card.reference = reference;
                    passenger.cards.add(card);
                }
                data.passengers.add(passenger);
            }
            return this;
        }

        @Override
        public PassengerCardsRequest build() {
            return new PassengerCardsRequest(currency, data);
        }

    }

    private static final class Body extends SearchData {

        @SerializedName("passengers")
        List<PassengerCards> passengers;
    }

    private static final class Card {

        @SerializedName("number")
        public String number;

        @SerializedName("reference")
        public String reference;

        public static Card of(TravelCard card) {
            Card c = new Card();
            c.number = card.number;
            c.reference = card.reference;
            return c;
        }
    }

    private static final class PassengerCards {

        @SerializedName("id")
        public String id;

        @SerializedName("age")
        public Integer age;

        @SerializedName("cards")
        public List<Card> cards;

        @SerializedName("cui")
        public String cui;

        @SerializedName("label")
        public String label;

        /**
         * The cards list must not be null, because the loop iterates it directly; an empty list
         * gives an empty cards array. The label reuses the passenger id.
         */
        public static PassengerCards of(Passenger passenger, String cui, List<TravelCard> cards) {
            List<Card> cds = new ArrayList<>();
            for (TravelCard card : cards) {
                cds.add(Card.of(card));
            }

            PassengerCards pc = new PassengerCards();
            pc.id = passenger.id;
            pc.age = passenger.age;
            pc.cards = cds;
            pc.cui = cui;
            pc.label = passenger.id;

            return pc;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private PassengerCardsRequest(String localCurrency, Body body) {
        super(localCurrency, body);
    }
}
