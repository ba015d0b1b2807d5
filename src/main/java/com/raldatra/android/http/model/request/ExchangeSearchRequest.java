/*
 * Specializes the search request for exchanging an existing booking: on top of the shared station,
 * date and system criteria it adds the PNR and direction being exchanged, passenger ids, card ids,
 * per-passenger card requests and a string map under "cuis". The builder inherits the generic
 * SearchRequestBuilder setters with the self type bound to itself and supplies a fresh
 * ExchangeSearchData. build() passes the currency gathered by setCurrency and that data to the
 * parent constructor.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.util.ListUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExchangeSearchRequest extends SearchRequest {

    public static ExchangeSearchRequestBuilder builder() {
        return new ExchangeSearchRequestBuilder();
    }

    private ExchangeSearchRequest(final String localCurrency, final ExchangeSearchData data) {
        super(localCurrency, data);
    }

    public static class ExchangeSearchRequestBuilder
            extends SearchRequestBuilder<ExchangeSearchRequestBuilder, ExchangeSearchData> {

        private ExchangeSearchRequestBuilder() {
            super(new ExchangeSearchData());
        }

        public ExchangeSearchRequestBuilder setCardIds(final List<String> ids) {
            // The ids pass through ListUtils.toArrayList before being stored, as the passenger ids
            // below do.
            data.cardIds = ListUtils.toArrayList(ids);
            return this;
        }

        public ExchangeSearchRequestBuilder setCuis(final Map<String, String> value) {
            // A null map stays null; any other map is copied into a new HashMap, so the caller's
            // later changes to it are not sent.
            data.cuis = value == null ? null : new HashMap<>(value);
            return this;
        }

        public ExchangeSearchRequestBuilder setExchangeablePart(final TravelDocumentDirection value) {
            data.exchangeablePart = value;
            return this;
        }

        public ExchangeSearchRequestBuilder setExchangeablePnrId(final String value) {
            data.exchangeablePnrId = value;
            return this;
        }

        public ExchangeSearchRequestBuilder setPassengerIds(final List<String> ids) {
            data.passengerIds = ListUtils.toArrayList(ids);
            return this;
        }

        public ExchangeSearchRequestBuilder setPassengers(final List<CardsRequest> value) {
            // Unlike the id lists, this list is stored as given, so the caller's later changes to
            // it are seen at serialization.
            data.passengers = value;
            return this;
        }

        /**
         * Builds a new request on each call, but all of them share this builder's data object.
         */
        @Override
        public ExchangeSearchRequest build() { return new ExchangeSearchRequest(currency, data); }
    }

    private static final class ExchangeSearchData extends SearchData {

        @SerializedName("exchangeable_pnr_id")
        String exchangeablePnrId;

        @SerializedName("exchangeable_part")
        TravelDocumentDirection exchangeablePart; // outward or inward

        @SerializedName("passenger_ids")
        List<String> passengerIds;

        @SerializedName("card_ids")
        List<String> cardIds;

        @SerializedName("passengers")
        List<CardsRequest> passengers;

        @SerializedName("cuis")
        Map<String, String> cuis;

    }

}
