/*
 * Maps trips between inquiry or booking responses and the trip table. Folder and traveller ids are
 * registered as foreign keys 1 and 2 for TypeConverter's helpers. getLinks adds a Segment
 * reference for every id in the trip's segment list.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.Trip;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.provider.ProviderContract.Trips;
import com.raldatra.android.sync.graph.GraphItemReference;

import java.util.List;

public class TripConverter extends TypeConverter<Trip> {

  public static final String[] keyColumns = new String[] {
      "trip_id",
      "trip_folder_id",
      "trip_traveller_id"
  };

  TripConverter() {
    super("Trip");
  }

  @Override
  protected void initReferenceTypes(SparseArray<String> references) {
    references.put(1, "Folder");
    // The Traveller reference at key 2 takes its id from the trip's passengerId field.
    references.put(2, "Traveller");
  }

  @Override
  public Uri getUri() {
    return Trips.tripsUri;
  }

  @Override
  public List<Trip> extractItems(BaseResponse response) {
    if (response instanceof InquiryResponse) return ((InquiryResponse) response).trips;
    if (response instanceof BookingBaseResponse) return ((BookingBaseResponse) response).trips;
    return super.extractItems(response);
  }

  @Override
  protected String getColumnValue(Trip trip, int key) {
    switch (key) {
      case 1:
        return trip.folderId;
      case 2:
        return trip.passengerId;
      default:
        // Key 0 gives the trip id, and any key above 2 throws IllegalArgumentException.
        return super.getColumnValue(trip, key);
    }
  }

  @Override
  public List<GraphItemReference> getLinks(Trip trip) {
    final List<GraphItemReference> links = super.getLinks(trip);
    final List<String> segmentIds = trip.segmentIds;
    // A null list adds nothing. For segment ids ["s1", "s2"] the result holds two Segment
    // references, appended to the empty list the base method returns.
    if (segmentIds != null) {
      for (String segmentId : segmentIds) {
        links.add(new GraphItemReference("Segment", segmentId));
      }
    }
    return links;
  }
}
