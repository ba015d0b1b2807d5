/*
 * Builds a body for setting a new password with a reset token, plus the source and correlation key
 * tracking fields from TrackingBuilder. The builder creates the request once, and its setters
 * write the private fields directly and return the builder for chaining. build() returns that same
 * instance rather than a copy, so reusing a builder after build() changes the request already
 * returned.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request for resetting a user's password using a reset token.
 */
public final class ResetPasswordRequest extends BaseRequest {
    @SerializedName("reset_password_token")
    private String resetPasswordToken;
    @SerializedName("password")
    private String password;

    @SerializedName("source")
    private String source;
    @SerializedName("correlation_key")
    private String correlationKey;

    public static ResetPasswordRequestBuilder builder() {
        return new ResetPasswordRequestBuilder();
    }

    /**
     * Private, so the builder is the only way to create one.
     */
    private ResetPasswordRequest() {
    }

    /**
     * Builder for creating a {@link com.raldatra.android.http.model.request.ResetPasswordRequest}.
     */
    public static class ResetPasswordRequestBuilder implements TrackingBuilder<ResetPasswordRequestBuilder> {
        private final ResetPasswordRequest request;

        private ResetPasswordRequestBuilder() {
            request = new ResetPasswordRequest();
        }

        @Override
        public ResetPasswordRequestBuilder setCorrelationKey(String value) {
            request.correlationKey = value;
            return this;
        }

        public ResetPasswordRequestBuilder setPassword(String value) {
            request.password = value;
            return this;
        }

        public ResetPasswordRequestBuilder setResetPasswordToken(String value) {
            request.resetPasswordToken = value;
            return this;
        }

        @Override
        public ResetPasswordRequestBuilder setSource(String value) {
            request.source = value;
            return this;
        }

        public ResetPasswordRequest build() {
            return request;
        }
    }
}
