/*
 * Builds the body of a passenger request. Setters fill one Passenger object, and build() wraps it
 * so that Gson writes it under "passenger". That object stays shared between the builder and each
 * request it builds, and fields never set remain null.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.http.model.Gender;
import com.raldatra.android.util.date.DateComponents;
import com.google.gson.annotations.SerializedName;

public final class PassengerRequest extends BaseRequest {

    /**
     * Plain data holder. It is private, so it can be filled only through the builder.
     */
    private static class Passenger {

        @SerializedName("birthdate")
        DateComponents birthdate;
        @SerializedName("email")
        String email;
        @SerializedName("first_name")
        String firstName;
        @SerializedName("gender")
        Gender gender;
        @SerializedName("last_name")
        String lastName;
        /**
         * A Boolean object, so it can stay null, as distinct from false, when setNeedsVerification
         * is never called or receives null.
         */
        @SerializedName("needs_verification")
        Boolean needsVerification;
        @SerializedName("phone")
        String phone;
    }

    public static class PassengerBuilder {

        private final Passenger passenger = new Passenger();

        public PassengerBuilder setBirthdate(DateComponents value) {
            // Stores a new DateComponents built from value instead of the caller's instance; null
            // clears the birthdate.
            passenger.birthdate = value != null ? new DateComponents(value) : null;
            return this;
        }

        /**
         * No field is checked here, so a request can be built with every field still null.
         */
        public PassengerRequest build() {
            return new PassengerRequest(passenger);
        }

        public PassengerBuilder setEmail(String value) {
            passenger.email = value;
            return this;
        }

        public PassengerBuilder setFirstName(String value) {
            passenger.firstName = value;
            return this;
        }

        public PassengerBuilder setGender(Gender value) {
            passenger.gender = value;
            return this;
        }

        public PassengerBuilder setLastName(String value) {
            passenger.lastName = value;
            return this;
        }

        public PassengerBuilder setNeedsVerification(Boolean value) {
            passenger.needsVerification = value;
            return this;
        }

        public PassengerBuilder setPhone(String value) {
            passenger.phone = value;
            return this;
        }

        private PassengerBuilder() {
        }
    }

    /**
     * The only entry point, since the builder's constructor is private.
     */
    public static PassengerBuilder builder() {
        return new PassengerBuilder();
    }

    private PassengerRequest(Passenger passenger) {
        this.passenger = passenger;
    }

    @SerializedName("passenger")
    private final Passenger passenger;
}
