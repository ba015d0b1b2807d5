/*
 * Builds a passenger profile request (birthdate, email, names, gender, phone) nested under the
 * "passenger" key for Gson. The Builder writes into one Passenger object, and build wraps that
 * object without copying, so setters called after build still change the built request.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.http.model.Gender;
import com.raldatra.android.util.date.DateComponents;
import com.google.gson.annotations.SerializedName;

public final class PassengerRequest2 extends BaseRequest {

    public static class Builder {

        private final Passenger passenger;

        private Builder() {
            passenger = new Passenger();
        }

        public Builder setBirthdate(DateComponents birthdate) {
            // Stores a new DateComponents built from the argument instead of keeping the caller's
            // reference; a null argument stays null.
            passenger.birthdate = birthdate != null ? new DateComponents(birthdate) : null;
            return this;
        }

        public PassengerRequest2 build() {
            return new PassengerRequest2(passenger);
        }

        public Builder setEmail(String email) {
            passenger.email = email;
            return this;
        }

        public Builder setFirstName(String firstName) {
            passenger.firstName = firstName;
            return this;
        }

        public Builder setGender(Gender gender) {
            passenger.gender = gender;
            return this;
        }

        public Builder setLastName(String lastName) {
            passenger.lastName = lastName;
            return this;
        }

        public Builder setPhone(String phone) {
            passenger.phone = phone;
            return this;
        }
    }

    /**
     * Every field is optional, and one that is never set stays null.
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

        @SerializedName("phone")
        String phone;
    }

    @SerializedName("passenger")
    private final Passenger passenger;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only the Builder calls this, with the Passenger it filled.
     */
    private PassengerRequest2(Passenger passenger) {
        this.passenger = passenger;
    }

}
