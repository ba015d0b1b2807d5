/*
 * Collects the fields of a sign-in request for JSON serialization under the keys given by
 * SerializedName; callers get a Builder from builder(), chain its setters and then call build().
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

public final class AuthRequest extends BaseRequest {

    public static class Builder implements TrackingBuilder<Builder> {

        private final AuthRequest request;

        private Builder() {
            request = new AuthRequest();
        }

        /**
         * Returns the very instance the setters write to, so setter calls made after build still
         * change the returned request.
         */
        public AuthRequest build() {
            return request;
        }

        @Override
        public Builder setCorrelationKey(String correlationKey) {
            request.correlationKey = correlationKey;
            return this;
        }

        public Builder setGoogleToken(String googleToken) {
            request.googleToken = googleToken;
            return this;
        }

        @Override
        public Builder setSource(String source) {
            request.source = source;
            return this;
        }
    }

    @SerializedName("google_token")
    private String googleToken;

    @SerializedName("godparent_token")
    private String godparentToken;

    @SerializedName("correlation_key")
    private String correlationKey;

    @SerializedName("source")
    private String source;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The private constructor leaves builder() as the only way to create an instance.
     */
    private AuthRequest() {
    }
}
