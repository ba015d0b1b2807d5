/*
 * Builds a passenger-creation body: Builder setters fill one Passenger holder, and build wraps
 * that holder in a CreatePassengerRequest. Values pass through as given, except gender, which is
 * turned from a Gender into its API string.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.http.model.Gender;
import com.raldatra.android.util.Moment;

/**
 * Create a {@link com.raldatra.android.http.model.Passenger} request
 */
public final class CreatePassengerRequest extends ApiRequest {

    /**
     * Representation of the remote passenger.
     */
    static class Passenger {
        Moment birthdate;
        String email;
        String firstName;
        /**
         * Held as a String rather than a Gender, so the holder carries the API value produced by
         * the builder's gender setter.
         */
        String gender;
        String lastName;
        String phone;
    }

    private final Passenger passenger;

    CreatePassengerRequest(final Passenger build) {
        passenger = build;
    }

    /**
     * @return a new Builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Helper class to create a new passenger
     */
    public static class Builder {
        private final Passenger mPassenger;

        Builder() {
            mPassenger = new Passenger();
        }

        /**
         *
         * @param aDate the birthdate
         * @return the Builder for chaining
         */
        public Builder birthdate(final Moment aDate) {
            mPassenger.birthdate = aDate;
            return this;
        }

        public Builder email(final String aString) {
            mPassenger.email = aString;
            return this;
        }

        public Builder firstName(final String aString) {
            mPassenger.firstName = aString;
            return this;
        }

        public Builder gender(final Gender g) {
            // A null Gender clears the field to null instead of failing on apiValue; otherwise the
            // enum's apiValue string is stored.
            mPassenger.gender = g != null ? g.apiValue : null;
            return this;
        }

        public Builder lastName(final String aString) {
            mPassenger.lastName = aString;
            return this;
        }

        public Builder phone(final String aString) {
            mPassenger.phone = aString;
            return this;
        }

        /**
         * No copy is made: requests built from one Builder share its Passenger, so later setter
         * calls reach them too.
         */
        public CreatePassengerRequest build() {
            return new CreatePassengerRequest(mPassenger);
        }
    }
}
