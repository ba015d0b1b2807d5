/*
 * Maps folders between inquiry or booking responses and the folder table. Arrival station,
 * departure station and PNR are registered as single-value foreign keys read through
 * getColumnValue. getLinks adds one Trip reference per entry in the folder's trip id list.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.provider.ProviderContract.Folders;
import com.raldatra.android.sync.graph.GraphItemReference;

import java.util.List;

public class FolderConverter extends TypeConverter<Folder> {

  /**
   * Order matters: index 1 is arrival, 2 departure and 3 PNR, matching the keys in
   * initReferenceTypes and getColumnValue.
   */
  public static final String[] keyColumns = new String[] {
      "folder_id",
      "folder_arrival_station_id",
      "folder_departure_station_id",
      "folder_pnr_id",
  };

  FolderConverter() {
    super("Folder");
  }

  @Override
  protected void initReferenceTypes(SparseArray<String> references) {
    references.put(1, "Station");
    references.put(2, "Station");
    references.put(3, "Pnr");
  }

  @Override
  public Uri getUri() {
    return Folders.foldersUri;
  }

  @Override
  public List<Folder> extractItems(BaseResponse response) {
    // Inquiry responses are tested before booking responses.
    if (response instanceof InquiryResponse) return ((InquiryResponse) response).folders;
    if (response instanceof BookingBaseResponse) return ((BookingBaseResponse) response).folders;
    return super.extractItems(response);
  }

  @Override
  protected String getColumnValue(Folder folder, int key) {
    switch (key) {
      case 1:
        return folder.arrivalStationId;
      case 2:
        return folder.departureStationId;
      case 3:
        return folder.pnrId;
      default:
        // Key 0 yields the folder id, and keys above 3 throw IllegalArgumentException.
        return super.getColumnValue(folder, key);
    }
  }

  @Override
  public List<GraphItemReference> getLinks(Folder folder) {
    final List<GraphItemReference> links = super.getLinks(folder);
    final List<String> tripIds = folder.tripIds;
    // A null list adds nothing. Repeated ids are not merged, so a list of ["t1", "t1"] gives two
    // Trip references.
    if (tripIds != null) {
      for (String tripId : tripIds) {
        links.add(new GraphItemReference("Trip", tripId));
      }
    }
    return links;
  }
}
