package com.raldatra.android.http.model.request;

/**
 * Create a new {@link com.raldatra.android.http.model.User}
 * with the help of a Google's Account.
 */
public final class IdentifyGoogleRequest extends ApiRequest {

    /**
     * Fields read directly by Gson; a null godparent token is left out of the request.
     */
    String googleToken;
    String godparentToken;

    IdentifyGoogleRequest() {
    }

    /**
     * @return a new Builder
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final IdentifyGoogleRequest mRequest;

        Builder() {
            mRequest = new IdentifyGoogleRequest();
        }

        /**
         * @param token the Google's Account token
         * @return the Builder for chaining
         */
        public Builder googleToken(final String token) {
            mRequest.googleToken = token;
            return this;
        }

        /**
         * @param token the Referrer's token
         * @return the Builder for chaining
         */
        public Builder godparentToken(final String token) {
            mRequest.godparentToken = token;
            return this;
        }

        public IdentifyGoogleRequest build() {
            // Returns the builder's single instance, so changes made after build still apply to
            // it.
            return mRequest;
        }
    }
}
