/*
 * Builds an email-and-password sign-in request; the Builder writes straight into a single request
 * instance.
 */
package com.raldatra.android.http.model.request;

public final class SignInRequest extends ApiRequest {

    String email;

    String password;

    SignInRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final SignInRequest mRequest;

        Builder() {
            mRequest = new SignInRequest();
        }

        public Builder email(String email) {
            mRequest.email = email;
            return this;
        }

        public Builder password(String password) {
            mRequest.password = password;
            return this;
        }

        /**
         * Each call returns that same instance, and setters called later change it too.
         */
        public SignInRequest build() {
            return mRequest;
        }

    }

}
