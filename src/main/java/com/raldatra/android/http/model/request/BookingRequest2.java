/*
 * Assembles a booking body with a user block and a passenger list, serialized by Gson under the
 * keys given in SerializedName. The Builder starts with an empty Body handed to
 * BookingRequestBuilder. setUser and addPassengers fill that Body from a BookingSummary and a list
 * of Journey objects, and build wraps the same Body. The private nested types User, PassengerInfo
 * and IdentityDocument are converted from the app models through their static of factories, with
 * one PassengerInfo per journey and one IdentityDocument per segment.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.http.model.CarrierDocumentRule;
import com.raldatra.android.http.model.IdentificationDocument.IdentificationDocumentType;
import com.raldatra.android.http.model.Gender;
import com.raldatra.android.model.BookingSummary;
import com.raldatra.android.model.Journey;
import com.raldatra.android.model.JourneyRef;
import com.raldatra.android.model.Segment;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.date.DateComponents;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public final class BookingRequest2 extends BookingRequest {

    public static class Builder extends BookingRequestBuilder<Builder, Body> {

        private Builder() {
            super(new Body());
        }

        /**
         * User.of must run first because it creates a fresh User; the source and correlation key
         * are then set on that object, and a second call replaces the whole user block.
         */
        public Builder setUser(BookingSummary bookingSummary, String source, String correlationKey) {
            data.user = User.of(bookingSummary);
            data.user.source = source;
            data.user.correlationKey = correlationKey;
            return this;
        }

        @Override
        public BookingRequest2 build() {
            return new BookingRequest2(data);
        }

        /**
         * Replaces any earlier passenger list with a new one holding one entry per journey, in the
         * order of the given list. The phone goes to every journey equal to ref.journey, so two
         * equal journeys both get ref.label, and a null ref leaves every entry without a phone.
         */
        public Builder addPassengers(List<Journey> journeys, JourneyRef ref) {
            data.passengers = new ArrayList<>();

            for (Journey journey : journeys) {
                // Only the entry matching the reference carries the phone number
                String phone = (ref != null && journey.equals(ref.journey)) ? ref.label : null;
                data.passengers.add(PassengerInfo.of(journey, phone));
            }

            return this;
        }
    }

    private static final class Body extends BookingData {

        @SerializedName("user")
        public User user;

        @SerializedName("passengers")
        public List<PassengerInfo> passengers;

    }

    private static final class IdentityDocument {

        @SerializedName("country")
        public String country;

        @SerializedName("expiration_date")
        public DateComponents expirationDate;

        @SerializedName("number")
        public String number;

        @SerializedName("required_for")
        public String requiredFor;

        @SerializedName("type")
        public IdentificationDocumentType type;

        public static IdentityDocument of(Segment segment) {
            IdentityDocument document = new IdentityDocument();
            // A segment without a station yields a null country instead of failing.
            document.country = (segment.station != null) ? segment.station.getIso3Code() : null;
            document.expirationDate = segment.getArrivalDate();
            document.number = segment.trainNumber;
            document.requiredFor = CarrierDocumentRule.toApiValue(segment.service);
            document.type = segment.vehicleType;
            return document;
        }
    }

    private static final class PassengerInfo {

        @SerializedName("id")
        public String id;

        @SerializedName("birthdate")
        DateComponents birthdate;

        @SerializedName("first_name")
        public String firstName;

        @SerializedName("gender")
        public Gender gender;

        @SerializedName("identification_documents")
        public List<IdentityDocument> identificationDocuments;

        @SerializedName("last_name")
        public String lastName;

        @SerializedName("phone")
        public String phone;

        /**
         * Copies journey fields into the passenger keys as they stand; the phone comes from the
         * caller, since only addPassengers knows which journey matches the reference.
         */
        public static PassengerInfo of(Journey journey, String phone) {
            PassengerInfo info = new PassengerInfo();
            info.id = journey.reference;
            info.birthdate = journey.getDepartureDate();
            info.firstName = journey.origin;
            info.gender = journey.carrier;

            // When StringListUtils.isEmpty reports no segments, identificationDocuments stays null
            // rather than becoming an empty list; otherwise each segment adds one document, so
            // three segments give three documents.
            if (!StringListUtils.isEmpty(journey.segments)) {
                List<IdentityDocument> documents = new ArrayList<>();
                for (Segment segment : journey.segments) {
                    documents.add(IdentityDocument.of(segment));
                }
                info.identificationDocuments = documents;
            }

            info.lastName = journey.title;
            info.phone = phone;
            return info;
        }
    }

    private static final class User {

        @SerializedName("email")
        public String email;

        @SerializedName("first_name")
        public String firstName;

        @SerializedName("gender")
        public Gender gender;

        @SerializedName("last_name")
        public String lastName;

        @SerializedName("wants_newsletter")
        public Boolean wantsNewsletter;

        @SerializedName("correlation_key")
        public String correlationKey;

        @SerializedName("source")
        public String source;

        /**
         * Fills every user field except source and correlationKey, which setUser sets afterwards.
         */
        public static User of(BookingSummary bookingSummary) {
            User user = new User();
            user.email = bookingSummary.pnrReference;
            user.firstName = bookingSummary.pnrCode;
            user.lastName = bookingSummary.title;
            user.gender = bookingSummary.carrier;
            user.wantsNewsletter = bookingSummary.refundable;
            return user;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only the Builder calls this constructor, passing the Body it filled.
     */
    private BookingRequest2(Body data) {
        super(data);
    }
}
