/*
 * Builds a refund-estimate request for a pnrId and a list of folder ids; the Builder's setters
 * fill one RefundEstimate and build wraps it.
 */
package com.raldatra.android.http.model.request;

import java.util.Collections;
import java.util.List;

public class RefundEstimateRequest extends ApiRequest {

    static class RefundEstimate {
        String pnrId;
        List<String> folderIds;
    }

    private final RefundEstimate refundEstimate;

    RefundEstimateRequest(RefundEstimate refundEstimate) {
        this.refundEstimate = refundEstimate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final RefundEstimate mRefundEstimate;

        Builder() {
            mRefundEstimate = new RefundEstimate();
        }

        public Builder pnrId(String pnrId) {
            mRefundEstimate.pnrId = pnrId;
            return this;
        }

        public Builder folderIds(List<String> folderIds) {
            // Wraps rather than copies: the request cannot change the list, but later changes to
            // the caller's list still show through, and a null list throws NullPointerException.
            mRefundEstimate.folderIds = Collections.unmodifiableList(folderIds);
            return this;
        }

        public RefundEstimateRequest build() {
            return new RefundEstimateRequest(mRefundEstimate);
        }

    }

}
