/*
 * Builds a request body serialized as an "exchange" object with one "pnr_revision" string. The
 * builder owns one data object from construction; setPnrRevision fills it and build() wraps it in
 * a new request.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request for an exchange.
 */
public final class ExchangeRequest extends BaseRequest {
    @SerializedName("exchange")
    private final ExchangeData exchange;

    public static ExchangeRequestBuilder builder() {
        return new ExchangeRequestBuilder();
    }

    private ExchangeRequest(ExchangeData exchange) {
        this.exchange = exchange;
    }

    private static class ExchangeData {
        @SerializedName("pnr_revision")
        String pnrRevision;
    }

    /**
     * Builder for {@code ExchangeRequest}.
     */
    public static class ExchangeRequestBuilder {
        private final ExchangeData request;

        private ExchangeRequestBuilder() {
            request = new ExchangeData();
        }

        /**
         * Every built request shares that data object, so setter calls made afterwards reach all
         * of them.
         */
        public ExchangeRequest build() {
            return new ExchangeRequest(request);
        }

        public ExchangeRequestBuilder setPnrRevision(String id) {
            request.pnrRevision = id;
            return this;
        }
    }
}
