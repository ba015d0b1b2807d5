/*
 * Builds a signup body with email, password, first and last name, a newsletter choice, a godparent
 * token and the source and correlation key tracking fields. The builder creates one request at
 * construction and, being nested, writes its private fields directly; every setter returns the
 * builder for chaining. build() returns that same instance each time, so calling setters after
 * build() changes a request already returned.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request for signing up a user with their regular email/password combo and additional user info.
 */
public final class SignupRequest extends BaseRequest {
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    /**
     * Boxed Boolean, so an unset choice stays null and Gson omits it by default rather than
     * sending false.
     */
    @SerializedName("wants_newsletter")
    private Boolean wantsNewsletter;

    @SerializedName("godparent_token")
    private String godparentToken;

    @SerializedName("source")
    private String source;
    @SerializedName("correlation_key")
    private String correlationKey;

    public static SignupRequestBuilder builder() {
        return new SignupRequestBuilder();
    }

    /**
     * Private, so instances come only from the builder.
     */
    private SignupRequest() {
    }

    /**
     * Builder for creating a {@link SignupRequest}.
     */
    public static class SignupRequestBuilder implements TrackingBuilder<SignupRequestBuilder> {
        private final SignupRequest request;

        private SignupRequestBuilder() {
            request = new SignupRequest();
        }

        @Override
        public SignupRequestBuilder setCorrelationKey(String value) {
            request.correlationKey = value;
            return this;
        }

        public SignupRequestBuilder setEmail(String value) {
            request.email = value;
            return this;
        }

        public SignupRequestBuilder setFirstName(String value) {
            request.firstName = value;
            return this;
        }

        public SignupRequestBuilder setGodparentToken(String value) {
            request.godparentToken = value;
            return this;
        }

        public SignupRequestBuilder setLastName(String value) {
            request.lastName = value;
            return this;
        }

        public SignupRequestBuilder setPassword(String value) {
            request.password = value;
            return this;
        }

        @Override
        public SignupRequestBuilder setSource(String value) {
            request.source = value;
            return this;
        }

        public SignupRequestBuilder setWantsNewsletter(Boolean value) {
            request.wantsNewsletter = value;
            return this;
        }

        /**
         * No copy is made; the caller receives the builder's own instance.
         */
        public SignupRequest build() {
            return request;
        }
    }
}
