/*
 * Builds a Facebook sign-in request whose fields sit directly on the request object, with no
 * nested holder.
 */
package com.raldatra.android.http.model.request;

public final class SignInFacebookRequest extends ApiRequest {

    String facebookId;

    String facebookToken;

    String godparentToken;

    SignInFacebookRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final SignInFacebookRequest mRequest;

        Builder() {
            mRequest = new SignInFacebookRequest();
        }

        public Builder facebookId(String facebookId) {
            mRequest.facebookId = facebookId;
            return this;
        }

        public Builder facebookToken(String facebookToken) {
            mRequest.facebookToken = facebookToken;
            return this;
        }

        public Builder godparentToken(String godparentToken) {
            mRequest.godparentToken = godparentToken;
            return this;
        }

        /**
         * Returns the builder's own instance, so every build call yields the same object and
         * setters called afterwards change it; fields never set stay null.
         */
        public SignInFacebookRequest build() {
            return mRequest;
        }

    }

}
