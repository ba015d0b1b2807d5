/*
 * Builds a login body carrying a Google code along with the source and correlation key tracking
 * fields. The builder makes one request when created, sets its private fields directly through
 * setters that return the builder, and build() returns that same instance rather than a copy.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

public final class GoogleLoginRequest extends BaseRequest {
    @SerializedName("google_code")
    private String googleCode;

    @SerializedName("godparent_token")
    private String godparentToken;

    @SerializedName("source")
    private String source;
    @SerializedName("correlation_key")
    private String correlationKey;

    public static GoogleLoginRequestBuilder builder() {
        return new GoogleLoginRequestBuilder();
    }

    private GoogleLoginRequest() {
    }

    public static class GoogleLoginRequestBuilder implements TrackingBuilder<GoogleLoginRequestBuilder> {
        private final GoogleLoginRequest request;

        private GoogleLoginRequestBuilder() {
            request = new GoogleLoginRequest();
        }

        @Override
        public GoogleLoginRequestBuilder setCorrelationKey(String value) {
            request.correlationKey = value;
            return this;
        }

        public GoogleLoginRequestBuilder setGoogleCode(String value) {
            request.googleCode = value;
            return this;
        }

        @Override
        public GoogleLoginRequestBuilder setSource(String value) {
            request.source = value;
            return this;
        }

        /**
         * Later setter calls still change the returned request because it is the builder's own
         * instance.
         */
        public GoogleLoginRequest build() {
            return request;
        }
    }
}
