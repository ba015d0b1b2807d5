/*
 * Shared Gson model for booking payloads: each JSON array fills a list field, and a field stays
 * null when its key is absent. The three getters return those fields as stored, without
 * substituting empty lists. Subclasses can override the getters, as OrderResponse does for orders.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Condition;
import com.raldatra.android.http.model.CouponInfo;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Inquiry;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.Order;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.http.model.Participant;
import com.raldatra.android.http.model.Trip;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.Proof;
import com.raldatra.android.http.model.TrainSegment;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The base class for booking responses.
 */
public abstract class BookingBaseResponse extends BaseResponse {
    @SerializedName("inquiries")
    public List<Inquiry> inquiries;
    @SerializedName("folders")
    public List<Folder> folders;
    @SerializedName("pnrs")
    public List<PnrModel> pnrs;
    @SerializedName("proofs")
    public List<Proof> proofs;
    @SerializedName("travel_documents")
    public List<TravelDocument> travelDocuments;
    @SerializedName("participants")
    public List<Participant> participants;
    @SerializedName("cuis")
    public List<CouponInfo> cuis;
    /**
     * Unlike the other lists, orders is private, so callers reach it only through getOrders, which
     * a subclass may override to supply a different source.
     */
    @SerializedName("orders")
    private List<Order> orders;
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

    public List<Folder> getFolders() {
        return folders;
    }

    /**
     * Returns null when the payload had no orders key.
     */
    public List<Order> getOrders() {
        return orders;
    }

    public List<Traveller> getPassengers() {
        return passengers;
    }

}
