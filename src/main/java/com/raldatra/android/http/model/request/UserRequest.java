/*
 * Builds the body of a user request. Setters fill one User object, and build() wraps it so that
 * Gson writes it under "user". Fields never set stay null.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

public final class UserRequest extends BaseRequest {

    private static class User {

        @SerializedName("first_name")
        String firstName;
        @SerializedName("godparent_token")
        String godparentToken;
        @SerializedName("last_name")
        String lastName;
        /**
         * The three flags are Boolean objects, so a flag never set stays null, as distinct from
         * false. The setters take a primitive boolean and autobox it, so once a flag is set the
         * builder cannot return it to null.
         */
        @SerializedName("wants_ics")
        Boolean wantsIcs;
        @SerializedName("wants_newsletter")
        Boolean wantsNewsletter;
        @SerializedName("wants_proof_of_travel")
        Boolean wantsProofOfTravel;
        @SerializedName("preferred_currency")
        String preferredCurrency;
    }

    public static class UserBuilder {

        /**
         * One User instance per builder, shared with every request it builds, so setters called
         * after build() change those requests too.
         */
        private User user = new User();

        public UserRequest build() {
            return new UserRequest(user);
        }

        public UserBuilder setFirstName(String firstName) {
            user.firstName = firstName;
            return this;
        }

        public UserBuilder setGodparentToken(String value) {
            user.godparentToken = value;
            return this;
        }

        public UserBuilder setLastName(String lastName) {
            user.lastName = lastName;
            return this;
        }

        public UserBuilder setPreferredCurrency(String value) {
            user.preferredCurrency = value;
            return this;
        }

        public UserBuilder setWantsIcs(boolean wantsIcs) {
            user.wantsIcs = wantsIcs;
            return this;
        }

        public UserBuilder setWantsNewsletter(boolean wantsNewsletter) {
            user.wantsNewsletter = wantsNewsletter;
            return this;
        }

        public UserBuilder setWantsProofOfTravel(boolean wantsProofOfTravel) {
            user.wantsProofOfTravel = wantsProofOfTravel;
            return this;
        }

        /**
         * Private, so builder() is the only way to obtain a builder.
         */
        private UserBuilder() {
        }

    }

    public static UserBuilder builder() {
        return new UserBuilder();
    }

    private UserRequest(User user) {
        this.user = user;
    }

    @SerializedName("user")
    private final User user;
}
