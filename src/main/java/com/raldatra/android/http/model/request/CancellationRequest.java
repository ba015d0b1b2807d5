/*
 * Builds a request body that Gson serializes as a "cancellation" object holding one "pnr_revision"
 * string. Callers get a builder from builder(), set the revision, then call build(); the builder
 * fills a single data object that each built request wraps.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request for a cancellation.
 */
public class CancellationRequest extends BaseRequest {
    @SerializedName("cancellation")
    private final CancellationData cancellation;

    public static CancellationRequestBuilder builder() {
        return new CancellationRequestBuilder();
    }

    /**
     * Private, so instances come only from the builder.
     */
    private CancellationRequest(CancellationData cancellation) {
        this.cancellation = cancellation;
    }

    private static class CancellationData {
        @SerializedName("pnr_revision")
        String pnrRevision;
    }

    /**
     * Builder for {@code CancellationRequest}.
     */
    public static class CancellationRequestBuilder {
        private final CancellationData cancellation;

        private CancellationRequestBuilder() {
            cancellation = new CancellationData();
        }

        /**
         * Each call wraps the same data object, so requests built from one builder share it and
         * later setter calls change them all.
         */
        public CancellationRequest build() {
            return new CancellationRequest(cancellation);
        }

        public CancellationRequestBuilder setPnrRevision(String id) {
            cancellation.pnrRevision = id;
            return this;
        }
    }
}
