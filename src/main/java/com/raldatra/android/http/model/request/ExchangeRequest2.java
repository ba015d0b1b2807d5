/*
 * Builds the body of an exchange request. The builder fills one ExchangeData object field by
 * field, and build() wraps it so that Gson writes every value under an "exchange" key, using the
 * names in the SerializedName annotations. The document selection is the only input reshaped on
 * the way in: it is split by Scope into a passenger identification list and a payment
 * identification list. The builder and each request it builds share that one ExchangeData
 * instance, so setters called after build() still change requests already built.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.http.model.request.Identification.DocumentIdentification;
import com.raldatra.android.http.model.request.Identification.PassengerIdentification;
import com.raldatra.android.metadata.Scope;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ExchangeRequest2 extends BaseRequest {

    /**
     * Holds the fields serialized inside "exchange". It has no behaviour of its own and is reached
     * only through the builder.
     */
    private static final class ExchangeData {
        @SerializedName("inward_folder_id")
        String inwardFolderId;
        @SerializedName("options")
        Map<String, SeatPreferences> options;
        @SerializedName("outward_folder_id")
        String outwardFolderId;
        @SerializedName("part")
        public TravelDocumentDirection part;
        @SerializedName("passenger_identification")
        List<PassengerIdentification> passengerIdentification;
        @SerializedName("payment_identification")
        List<DocumentIdentification> paymentIdentification;
        @SerializedName("pnr_id")
        public String pnrId;
        @SerializedName("pnr_revision")
        public String pnrRevision;
        @SerializedName("search_id")
        String searchId;
    }

    public static final class ExchangeRequestBuilder {

        /**
         * Created once per builder and never replaced, which is why every build() call returns a
         * request over the same object.
         */
        private ExchangeData exchange = new ExchangeData();

        public ExchangeRequest2 build() {
            return new ExchangeRequest2(exchange);
        }

        /**
         * Each map entry replaces the list for its scope, so calling this again overwrites earlier
         * selections rather than adding to them. A null map or a null key throws
         * NullPointerException. Any Scope other than PASSENGER or PNR throws
         * UnsupportedOperationException, possibly after earlier entries have already been stored.
         */
        public ExchangeRequestBuilder setDocumentSelection(Map<Scope, List<Identification>> selection) {
            for (Map.Entry<Scope, List<Identification>> entry : selection.entrySet()) {
                final Scope type = entry.getKey();
                final List<Identification> ids = entry.getValue();

                switch (type) {
                    case PASSENGER:
                        // Every element must be a PassengerIdentification, or the cast throws
                        // ClassCastException. Example: a list of two passenger ids gives a new
                        // two-element list.
                        exchange.passengerIdentification = new ArrayList<>(ids.size());
                        for (Identification id : ids) {
                            exchange.passengerIdentification.add((PassengerIdentification) id);
                        }
                        break;
                    case PNR:
                        // Only the first element of the PNR list is kept: a list of three ids
                        // yields a one-element list. An empty list throws
                        // IndexOutOfBoundsException, and the element must be a
                        // DocumentIdentification.
                        exchange.paymentIdentification = new ArrayList<>(1);
                        exchange.paymentIdentification.add((DocumentIdentification) ids.get(0));
                        break;
                    default:
                        throw new UnsupportedOperationException(
                                "We only manage per Passenger & per PNR document selection");
                }
            }
            return this;
        }

        public ExchangeRequestBuilder setInwardFolderId(String value) {
            exchange.inwardFolderId = value;
            return this;
        }

        public ExchangeRequestBuilder setOptions(Map<String, SeatPreferences> options) {
            exchange.options = options;
            return this;
        }

        public ExchangeRequestBuilder setOutwardFolderId(String value) {
            exchange.outwardFolderId = value;
            return this;
        }

        public ExchangeRequestBuilder setPart(TravelDocumentDirection part) {
            exchange.part = part;
            return this;
        }

        public ExchangeRequestBuilder setPnrId(String value) {
            exchange.pnrId = value;
            return this;
        }

        public ExchangeRequestBuilder setPnrRevision(String value) {
            exchange.pnrRevision = value;
            return this;
        }

        public ExchangeRequestBuilder setSearchId(String value) {
            exchange.searchId = value;
            return this;
        }

        private ExchangeRequestBuilder() {
        }
    }

    /**
     * The builder's constructor is private, so this is the only way to obtain one.
     */
    public static ExchangeRequestBuilder builder() {
        return new ExchangeRequestBuilder();
    }

    @SerializedName("exchange")
    private final ExchangeData exchange;

    private ExchangeRequest2(ExchangeData exchange) {
        this.exchange = exchange;
    }
}
