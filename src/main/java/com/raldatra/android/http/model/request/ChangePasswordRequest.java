package com.raldatra.android.http.model.request;

/**
 * Represents an update of a user's Password.
 */
public final class ChangePasswordRequest extends ApiRequest {
    /**
     * Both the new password and the current one are sent in a single request body.
     */
    String password;
    String currentPassword;

    ChangePasswordRequest() {
    }

    /**
     * @return a new Builder
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ChangePasswordRequest mRequest;

        Builder() {
            mRequest = new ChangePasswordRequest();
        }

        /**
         * @param p the current password
         * @return the Builder for chaining
         */
        public Builder currentPassword(final String p) {
            mRequest.currentPassword = p;
            return this;
        }

        /**
         * @param p the new password
         * @return the Builder for chaining
         */
        public Builder password(final String p) {
            mRequest.password = p;
            return this;
        }

        /**
         * @return the ChangePasswordRequest.
         */
        public ChangePasswordRequest build() {
            // Hands out the builder's own instance: later setter calls also change requests
            // already returned.
            return mRequest;
        }
    }
}
