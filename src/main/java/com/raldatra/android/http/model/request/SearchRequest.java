/*
 * Base for search request bodies: a "search" object with departure, arrival and via station ids,
 * outward and return dates and a list of systems, next to a top-level "local_currency". Subclasses
 * pair a concrete SearchData with a builder that extends SearchRequestBuilder; the builder keeps
 * the currency apart from the data and hands both to this constructor in build(). The self-typed
 * parameter lets each inherited setter return the subclass builder, so one chain can mix generic
 * and subclass setters.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.date.DateComponents;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class SearchRequest extends BaseRequest {

    @SerializedName("search")
    private final SearchData search;

    @SerializedName("local_currency")
    String localCurrency;

    protected SearchRequest(final String currency, final SearchData data) {
        localCurrency = currency;
        search = data;
    }

    /**
     * T must be the concrete builder class itself, because the constructor casts this to T without
     * a check; a mismatched T fails only where a setter's result is used as T.
     */
    public static abstract class SearchRequestBuilder<T extends SearchRequestBuilder, U extends SearchData> {

        protected final U data;
        protected final T self;
        /**
         * Kept outside data because local_currency sits beside "search" in the body rather than
         * inside it.
         */
        protected String currency;

        @SuppressWarnings("unchecked")
        protected SearchRequestBuilder(final U data) {
            this.data = data;
            // Stored once so every setter can return the subclass type without casting on each
            // call.
            this.self = (T) this;
        }

        public T setArrivalStationId(final String arrivalStationId) {
            data.arrivalStationId = arrivalStationId;
            return self;
        }

        /**
         * Sets the departure date, stored as a copy.
         */
        @SuppressWarnings("SameParameterValue")
        public T setDepartureDate(final DateComponents departureDate) {
            // A null date clears the field instead of failing on the copy.
            data.departureDate = departureDate != null ? new DateComponents(departureDate) : null;
            return self;
        }

        public T setDepartureStationId(final String departureStationId) {
            data.departureStationId = departureStationId;
            return self;
        }

        /**
         * Sets the user local currency.
         */
        public T setCurrency(final String value) {
            currency = value;
            return self;
        }

        /**
         * Sets the return date, stored as a copy.
         */
        @SuppressWarnings("SameParameterValue")
        public T setReturnDate(final DateComponents returnDate) {
            data.returnDate = returnDate != null ? new DateComponents(returnDate) : null;
            return self;
        }

        public T setSystems(final List<String> value) {
            // The list passes through ListUtils.toArrayList before being stored.
            data.systems = ListUtils.toArrayList(value);
            return self;
        }

        public T setViaStationId(final String viaStationId) {
            data.viaStationId = viaStationId;
            return self;
        }

        /**
         * Builds the {@link SearchRequest}.
         */
        abstract public SearchRequest build();
    }

    /**
     * Data representing the search attributes.
     */
    protected static abstract class SearchData {
        /**
         * The search departure station ID.
         */
        @SerializedName("departure_station_id")
        String departureStationId;

        @SerializedName("systems")
        List<String> systems;

        /**
         * The search arrival station ID.
         */
        @SerializedName("arrival_station_id")
        String arrivalStationId;

        /**
         * Traveler's selected outward departure date.
         */
        @SerializedName("departure_date")
        DateComponents departureDate;

        /**
         * Traveler's return trip departure date
         */
        @SerializedName("return_date")
        DateComponents returnDate;

        /**
         * The search via station ID.
         */
        @SerializedName("via_station_id")
        String viaStationId;
    }

}
