/*
 * Builds a request body with a refusal reason nested under an "inquiry" object. The builder
 * creates one inquiry when constructed, setRefusalReason writes into it, and each build() wraps
 * that same inquiry, so requests from one builder share it.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request for sending a refusal reason.
 */
public final class RefusalRequest extends BaseRequest {
    @SerializedName("inquiry")
    private final RefusalInquiry inquiry;

    public static RefusalRequestBuilder builder() {
        return new RefusalRequestBuilder();
    }

    private RefusalRequest(RefusalInquiry refusalInquiry) {
        inquiry = refusalInquiry;
    }

    private static class RefusalInquiry {
        @SerializedName("refusal_reason")
        String refusalReason;
    }

    /**
     * Builder for {@code RefusalRequest}.
     */
    public static class RefusalRequestBuilder {
        private final RefusalInquiry inquiry;

        private RefusalRequestBuilder() {
            inquiry = new RefusalInquiry();
        }

        public RefusalRequest build() {
            return new RefusalRequest(inquiry);
        }

        public RefusalRequestBuilder setRefusalReason(String reason) {
            inquiry.refusalReason = reason;
            return this;
        }
    }
}
