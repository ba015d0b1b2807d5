/*
 * Gson model for a search result: the folders, trips, segments, conditions, comfort classes and
 * travellers arrive as separate lists, and search carries the criteria of the search. All fields
 * are public with no getters. Any absent key leaves its field null, so callers must check for
 * that.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Condition;
import com.raldatra.android.http.model.CouponInfo;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Message2;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.Supplement;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.http.model.Trip;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.util.date.Instant;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SearchResponse extends BaseResponse {

    @SerializedName("folders")
    public List<Folder> folders;
    @SerializedName("cuis")
    public List<CouponInfo> cuis;
    @SerializedName("conditions")
    public List<Condition> conditions;
    @SerializedName("segments")
    public List<TrainSegment> segments;
    @SerializedName("trips")
    public List<Trip> trips;
    @SerializedName("comfort_classes")
    public List<Supplement> comfortClasses;
    @SerializedName("search")
    public SearchCriteria search;
    @SerializedName("passengers")
    public List<Traveller> passengers;
    @SerializedName("stations")
    public List<Station> stations;


    /**
     * Criteria of the search: departure and arrival station ids, departure and return dates parsed
     * into Instant, the outward folder id, the folder ids and any messages.
     */
    public static class SearchCriteria {
        @SerializedName("id")
        public String id;
        @SerializedName("departure_station_id")
        public String departureStationId;
        @SerializedName("arrival_station_id")
        public String arrivalStationId;
        @SerializedName("departure_date")
        public Instant departureDate;
        /**
         * Stays null when the JSON has no return_date.
         */
        @SerializedName("return_date")
        public Instant returnDate;
        @SerializedName("outward_folder_id")
        public String outwardFolderId;
        @SerializedName("folder_ids")
        public List<String> folderIds;
        @SerializedName("messages")
        public List<Message2> messages;

    }

}
