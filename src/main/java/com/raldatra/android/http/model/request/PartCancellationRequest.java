/*
 * Builds a cancellation body for part of a PNR, serialized under "cancellation" with the PNR
 * revision and id, the direction to cancel and the affected passenger ids. The builder owns one
 * data object from construction, its setters fill it and return the builder, and build() wraps it
 * in a new request.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.util.ListUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request for cancelling a part of a PNR.
 */
public class PartCancellationRequest extends BaseRequest {
    @SerializedName("cancellation")
    private final PartCancellationData cancellation;

    public static PartCancellationRequestBuilder builder() {
        return new PartCancellationRequestBuilder();
    }

    private PartCancellationRequest(PartCancellationData cancellation) {
        this.cancellation = cancellation;
    }

    private static class PartCancellationData {
        @SerializedName("pnr_revision")
        String pnrRevision;

        @SerializedName("pnr_id")
        String pnrId;

        @SerializedName("part")
        TravelDocumentDirection part;

        @SerializedName("passenger_ids")
        List<String> passengerIds;
    }

    /**
     * Builder for {@code PartCancellationRequest}.
     */
    public static class PartCancellationRequestBuilder {
        private final PartCancellationData request;

        private PartCancellationRequestBuilder() {
            request = new PartCancellationData();
        }

        /**
         * Requests built from the same builder share that data object, so setters called
         * afterwards change every one of them.
         */
        public PartCancellationRequest build() {
            return new PartCancellationRequest(request);
        }

        public PartCancellationRequestBuilder setPart(final TravelDocumentDirection part) {
            request.part = part;
            return this;
        }

        public PartCancellationRequestBuilder setPassengerIds(final List<String> ids) {
            // Unlike the other fields, the ids are passed through ListUtils.toArrayList rather
            // than stored as given.
            request.passengerIds = ListUtils.toArrayList(ids);
            return this;
        }

        public PartCancellationRequestBuilder setPnrId(final String pnrId) {
            request.pnrId = pnrId;
            return this;
        }

        public PartCancellationRequestBuilder setPnrRevision(final String pnrRevision) {
            request.pnrRevision = pnrRevision;
            return this;
        }
    }
}
