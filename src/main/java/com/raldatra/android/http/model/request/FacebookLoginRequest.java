/*
 * Builds a login or signup body holding a Facebook id and token, plus the source and correlation
 * key tracking fields from TrackingBuilder. The builder creates one request at construction,
 * writes its private fields directly and returns that same instance from build(), so setter calls
 * made after build() still change it.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request for logging in or signing up a user with facebook.
 */
public final class FacebookLoginRequest extends BaseRequest {
    @SerializedName("facebook_id")
    private String facebookId;
    @SerializedName("facebook_token")
    private String facebookToken;

    @SerializedName("godparent_token")
    private String godparentToken;

    @SerializedName("source")
    private String source;
    @SerializedName("correlation_key")
    private String correlationKey;

    public static FacebookLoginRequestBuilder builder() {
        return new FacebookLoginRequestBuilder();
    }

    /**
     * Private, so instances come only from the builder.
     */
    private FacebookLoginRequest() {
    }

    /**
     * Builder for creating a {@link FacebookLoginRequest}.
     */
    public static class FacebookLoginRequestBuilder implements TrackingBuilder<FacebookLoginRequestBuilder> {
        private final FacebookLoginRequest request;

        private FacebookLoginRequestBuilder() {
            request = new FacebookLoginRequest();
        }

        @Override
        public FacebookLoginRequestBuilder setCorrelationKey(String value) {
            request.correlationKey = value;
            return this;
        }

        public FacebookLoginRequestBuilder setFacebookId(String value) {
            request.facebookId = value;
            return this;
        }

        public FacebookLoginRequestBuilder setFacebookToken(String value) {
            request.facebookToken = value;
            return this;
        }

        @Override
        public FacebookLoginRequestBuilder setSource(String value) {
            request.source = value;
            return this;
        }

        /**
         * No copy is made; the caller receives the builder's own instance.
         */
        public FacebookLoginRequest build() {
            return request;
        }
    }
}
