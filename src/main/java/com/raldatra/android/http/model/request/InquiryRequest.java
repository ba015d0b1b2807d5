/*
 * Builds the body of an inquiry request. The builder fills one Inquiry object with PNR ids, a
 * reason and a supervisor id, and build() wraps it so that Gson writes it under "inquiry". The
 * builder and every request it builds share that same Inquiry object.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.util.ListUtils;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class InquiryRequest extends BaseRequest {

    private static class Inquiry {

        @SerializedName("pnr_ids")
        List<String> pnrIds;
        @SerializedName("reason")
        String reason;
        @SerializedName("supervisor_id")
        String supervisorId;

    }

    public static class InquiryBuilder {

        /**
         * Final and created once, so setter calls after build() also change requests already
         * built.
         */
        private final Inquiry inquiry = new Inquiry();

        public InquiryRequest build() {
            return new InquiryRequest(inquiry);
        }

        public InquiryBuilder setPnrIds(List<String> value) {
            inquiry.pnrIds = ListUtils.toArrayList(value);
            return this;
        }

        public InquiryBuilder setReason(String value) {
            inquiry.reason = value;
            return this;
        }

        public InquiryBuilder setSupervisorId(String value) {
            inquiry.supervisorId = value;
            return this;
        }

        private InquiryBuilder() {
        }
    }

    public static InquiryBuilder builder() {
        return new InquiryBuilder();
    }

    private InquiryRequest(Inquiry inquiry) {
        this.inquiry = inquiry;
    }
    
    @SerializedName("inquiry")
    private final Inquiry inquiry;
}
