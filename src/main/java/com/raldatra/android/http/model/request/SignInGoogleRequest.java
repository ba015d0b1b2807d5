/*
 * Builds a Google sign-in request from a Google code and a godparent token, which the Builder sets
 * directly on the request itself.
 */
package com.raldatra.android.http.model.request;

public final class SignInGoogleRequest extends ApiRequest {

    String googleCode;

    String godparentToken;

    SignInGoogleRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final SignInGoogleRequest mRequest;

        Builder() {
            mRequest = new SignInGoogleRequest();
        }

        public Builder googleCode(String googleCode) {
            mRequest.googleCode = googleCode;
            return this;
        }

        public Builder godparentToken(String godparentToken) {
            mRequest.godparentToken = godparentToken;
            return this;
        }

        /**
         * Hands out the one instance the builder holds, so later setter calls alter it.
         */
        public SignInGoogleRequest build() {
            return mRequest;
        }

    }

}
