/*
 * Builds a request body with an email and the user's current password. The builder creates the
 * request once, writes its private fields directly and returns that same instance from build(), so
 * setter calls made after build() still change the returned request.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request carrying an email, given the user's current password.
 */
public final class PasswordChangeRequest extends BaseRequest {
    @SerializedName("email")
    private String email;
    @SerializedName("current_password")
    private String currentPassword;

    public static PasswordChangeRequestBuilder builder() {
        return new PasswordChangeRequestBuilder();
    }

    private PasswordChangeRequest() {
    }

    /**
     * Builder for creating {@link PasswordChangeRequest}.
     */
    public static class PasswordChangeRequestBuilder {
        private final PasswordChangeRequest request;

        private PasswordChangeRequestBuilder() {
            request = new PasswordChangeRequest();
        }

        public PasswordChangeRequestBuilder setCurrentPassword(String value) {
            request.currentPassword = value;
            return this;
        }

        public PasswordChangeRequestBuilder setEmail(String value) {
            request.email = value;
            return this;
        }

        public PasswordChangeRequest build() {
            return request;
        }
    }
}
