/*
 * Base for responses that return the full booking graph: conditions, CUIs, folders, passengers,
 * PNRs, segments, stations, travel documents and trips. It declares only the public array fields
 * and no behaviour, so subclasses add their own payment, refund or meta fields on top.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Condition;
import com.raldatra.android.http.model.Cui;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.Pnr;
import com.raldatra.android.http.model.Segment;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.http.model.Trip;

public abstract class UpdatePnrsResponse extends ApiResponse {
    public Condition[] conditions;
    public Cui[] cuis;
    public Folder[] folders;
    public Passenger[] passengers;
    public Pnr[] pnrs;
    public Segment[] segments;
    public Station[] stations;
    public TravelDocument[] travelDocuments;
    public Trip[] trips;
}
