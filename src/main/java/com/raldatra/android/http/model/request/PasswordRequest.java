/*
 * Builds a request body with a new password and the current one. The builder holds a single
 * request created at construction, its setters write the private fields and return the builder,
 * and build() hands back that same instance each time.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Sets a new password given a user's current password.
 */
public final class PasswordRequest extends BaseRequest {
    @SerializedName("password")
    private String password;
    @SerializedName("current_password")
    private String currentPassword;

    public static PasswordRequestBuilder builder() {
        return new PasswordRequestBuilder();
    }

    private PasswordRequest() {
    }

    /**
     * Builder for creating a {@link PasswordRequest}.
     */
    public static class PasswordRequestBuilder {
        private final PasswordRequest request;

        private PasswordRequestBuilder() {
            request = new PasswordRequest();
        }

        public PasswordRequestBuilder setCurrentPassword(String value) {
            request.currentPassword = value;
            return this;
        }

        public PasswordRequestBuilder setPassword(String value) {
            request.password = value;
            return this;
        }

        public PasswordRequest build() {
            return request;
        }
    }
}
