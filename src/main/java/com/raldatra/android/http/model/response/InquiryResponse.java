/*
 * Gson model for a single inquiry with the related PNRs, travel documents, participants, folders,
 * trips, segments, travellers and stations. Unlike the booking responses, it extends BaseResponse
 * directly. getInquiries wraps the single inquiry in a list so it can be handled like the
 * list-shaped responses.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Condition;
import com.raldatra.android.http.model.CouponInfo;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.http.model.Participant;
import com.raldatra.android.http.model.Trip;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.Inquiry;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public final class InquiryResponse extends BaseResponse {

    @SerializedName("inquiry")
    public Inquiry inquiry;
    @SerializedName("pnrs")
    public List<PnrModel> pnrs;
    @SerializedName("travel_documents")
    public List<TravelDocument> travelDocuments;
    @SerializedName("participants")
    public List<Participant> participants;
    @SerializedName("folders")
    public List<Folder> folders;
    @SerializedName("cuis")
    public List<CouponInfo> cuis;
    @SerializedName("conditions")
    public List<Condition> conditions;
    @SerializedName("trips")
    public List<Trip> trips;
    @SerializedName("segments")
    public List<TrainSegment> segments;
    @SerializedName("passengers")
    public List<Traveller> passengers;
    @SerializedName("stations")
    public List<Station> stations;
    /**
     * meta reports deletions: the ids of removed PNRs, nested under deleted and then pnr_ids.
     */
    @SerializedName("meta")
    public InquiryMeta meta;

    public static final class InquiryMeta {
        @SerializedName("deleted")
        public DeletedPnrs deleted;

        /**
         * Only pnr_ids is mapped from the deleted object; Gson by default skips keys that have no
         * matching field.
         */
        public static final class DeletedPnrs {
            @SerializedName("pnr_ids")
            public List<String> pnrIds;
        }
    }

    public List<Inquiry> getInquiries() {
        // A missing inquiry gives an empty list, never null; otherwise the result is an immutable
        // one-element list.
        return inquiry == null ? Collections.<Inquiry> emptyList() : Collections.singletonList(inquiry);
    }

}
