package com.raldatra.android.http.model.request;

/**
 * Represents an update on an Account's email
 */
public final class ChangeEmailRequest extends ApiRequest {

    /**
     * Gson serialises these package-private fields directly as the request body.
     */
    String email;
    String currentPassword;

    ChangeEmailRequest() {
    }

    /**
     * @return a new Builder for this class
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ChangeEmailRequest mRequest;

        Builder() {
            mRequest = new ChangeEmailRequest();
        }

        /**
         * @param email the account's new emails
         * @return the Builder for chaining
         */
        public Builder email(final String email) {
            mRequest.email = email;
            return this;
        }

        /**
         * @param password the account's current password
         * @return the Builder for chaining
         */
        public Builder currentPassword(final String password) {
            mRequest.currentPassword = password;
            return this;
        }

        /**
         * @return a valid ChangeEmail request
         */
        public ChangeEmailRequest build() {
            // Returns the same instance on each call, so setters used after build still change an
            // already built request.
            return mRequest;
        }
    }
}
