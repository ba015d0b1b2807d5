/*
 * Builds a booking body for one or more passengers: the shared search, folder, main passenger and
 * seat option fields from BookingRequest, plus management key-value pairs and the identification
 * documents chosen per passenger or for the whole PNR. The builder binds BookingRequestBuilder's
 * self type to itself and hands a fresh PassengersBookingData to the parent, so inherited and
 * local setters fill the same object; build() wraps that object in a new request.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.metadata.Scope;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data needed to book a trip for one or many passengers.
 */
public final class PassengersBookingRequest extends BookingRequest {

    public static PassengersBookingRequestBuilder builder() {
        return new PassengersBookingRequestBuilder();
    }

    private PassengersBookingRequest(final PassengersBookingData data) {
        super(data);
    }

    private static final class PassengersBookingData extends BookingData {
        @SerializedName("management_information")
        List<KeyValuePair> managementInformation;
        /**
        * Passengers associated with identification documents.
        */
        @SerializedName("passenger_identification")
        List<Identification.PassengerIdentification> passengerIdentifications;
        /**
         * Identification Document targeted for this booking
         */
        @SerializedName("payment_identification")
        List<Identification.DocumentIdentification> paymentIdentifications;

    }

    /**
     * Builder for creating a {@link com.raldatra.android.http.model.request.PassengersBookingRequest}.
     */
    public static final class PassengersBookingRequestBuilder
            extends BookingRequestBuilder<PassengersBookingRequestBuilder, PassengersBookingData> {

        private PassengersBookingRequestBuilder() {
            super(new PassengersBookingData());
        }

        @Override
        public PassengersBookingRequest build() {
            return new PassengersBookingRequest(data);
        }

        /**
         * Translates a scope-to-identifications map into the two lists: PASSENGER entries are
         * copied with each item cast to PassengerIdentification, while for PNR only the first item
         * is kept, cast to DocumentIdentification. Any other scope throws
         * UnsupportedOperationException, a wrong element type throws ClassCastException, an empty
         * PNR list throws IndexOutOfBoundsException, and a null map, key or list throws
         * NullPointerException. For example, {PASSENGER: [p1, p2], PNR: [d1, d2]} gives two
         * passenger entries and one payment entry, d1.
         */
        public PassengersBookingRequestBuilder setDocumentSelection(final Map<Scope, List<Identification>> map) {

            for (final Map.Entry<Scope, List<Identification>> entry : map.entrySet()) {
                final Scope documentType = entry.getKey();
                final List<Identification> value = entry.getValue();
                switch (documentType) {
                    case PASSENGER:
                        // A new list replaces any earlier passenger selection instead of appending
                        // to it.
                        data.passengerIdentifications = new ArrayList<>(value.size());
                        for (Identification identification : value) {
                            data.passengerIdentifications.add((Identification.PassengerIdentification) identification);
                        }

                        break;
                    case PNR:
                        data.paymentIdentifications = new ArrayList<>(1);
                        data.paymentIdentifications.add((Identification.DocumentIdentification) value.get(0));
                        break;
                    default:
                        throw new UnsupportedOperationException("We only manage per Passenger & per PNR document selection");
                }
            }
            return self;
        }

        /**
         * Sets the management information.
         *
         * @param managementInformation the key value pairs
         */
        public PassengersBookingRequestBuilder setManagementInformation(final List<KeyValuePair> managementInformation) {
            // Stored as given, so the caller's later changes to the list are seen at
            // serialization.
            data.managementInformation = managementInformation;
            return self;
        }
    }
}
