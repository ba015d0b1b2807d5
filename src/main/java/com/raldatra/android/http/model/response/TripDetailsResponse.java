/*
 * Gson model for one folder with the conditions, trips, segments, comfort classes, travellers and
 * stations sent alongside it, each list filled from the key of the same name. There are no
 * getters, so absent keys leave fields null. The single folder is not wrapped into a list the way
 * other responses wrap their lone objects.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Condition;
import com.raldatra.android.http.model.CouponInfo;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.Supplement;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.http.model.Trip;
import com.raldatra.android.http.model.TrainSegment;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class TripDetailsResponse extends BaseResponse {

    @SerializedName("folder")
    public Folder folder;
    @SerializedName("cuis")
    public List<CouponInfo> cuis;
    @SerializedName("conditions")
    public List<Condition> conditions;
    @SerializedName("trips")
    public List<Trip> trips;
    @SerializedName("segments")
    public List<TrainSegment> segments;
    @SerializedName("comfort_classes")
    public List<Supplement> comfortClasses;
    @SerializedName("passengers")
    public List<Traveller> passengers;
    @SerializedName("stations")
    public List<Station> stations;

}
