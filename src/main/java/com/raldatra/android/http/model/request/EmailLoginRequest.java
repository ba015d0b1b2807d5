/*
 * Builds a login body of email and password plus the source and correlation key tracking fields
 * required by TrackingBuilder. Unlike the wrapper-style requests, the builder creates the request
 * object itself at construction and, being a nested class, sets its private fields directly.
 * build() returns that same instance on every call, so calling a setter after build() changes a
 * request already handed out.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request for logging in the user using their regular email/password combo.
 */
public final class EmailLoginRequest extends BaseRequest {
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;

    @SerializedName("source")
    private String source;
    @SerializedName("correlation_key")
    private String correlationKey;

    public static EmailLoginRequestBuilder builder() {
        return new EmailLoginRequestBuilder();
    }

    /**
     * Private, so instances come only from the builder, which fills the fields one by one.
     */
    private EmailLoginRequest() {
    }

    /**
     * Builder for creating a {@link com.raldatra.android.http.model.request.EmailLoginRequest}.
     */
    public static class EmailLoginRequestBuilder implements TrackingBuilder<EmailLoginRequestBuilder> {
        private final EmailLoginRequest request;

        private EmailLoginRequestBuilder() {
            request = new EmailLoginRequest();
        }

        @Override
        public EmailLoginRequestBuilder setCorrelationKey(String value) {
            request.correlationKey = value;
            return this;
        }

        public EmailLoginRequestBuilder setEmail(String value) {
            request.email = value;
            return this;
        }

        public EmailLoginRequestBuilder setPassword(String value) {
            request.password = value;
            return this;
        }

        @Override
        public EmailLoginRequestBuilder setSource(String value) {
            request.source = value;
            return this;
        }

        /**
         * No copy is made; the returned request is the builder's own instance.
         */
        public EmailLoginRequest build() {
            return request;
        }
    }
}
