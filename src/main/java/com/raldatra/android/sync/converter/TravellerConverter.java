/*
 * Maps travellers between inquiry or booking responses and their table. One foreign key is
 * registered, tying a traveller to a Passenger.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.provider.ProviderContract.Travellers;

import java.util.List;

public class TravellerConverter extends TypeConverter<Traveller> {

  public static final String[] keyColumns = new String[] {
      "traveller_id",
      "traveller_passenger_id"
  };

  TravellerConverter() {
    super("Traveller");
  }

  @Override
  protected void initReferenceTypes(SparseArray<String> references) {
    references.put(1, "Passenger");
  }

  @Override
  public Uri getUri() {
    return Travellers.travellersUri;
  }

  @Override
  public List<Traveller> extractItems(BaseResponse response) {
    // Travellers are read from the passengers field of each response, with the inquiry check
    // first.
    if (response instanceof InquiryResponse) return ((InquiryResponse) response).passengers;
    if (response instanceof BookingBaseResponse) return ((BookingBaseResponse) response).passengers;
    return super.extractItems(response);
  }

  @Override
  protected String getColumnValue(Traveller traveller, int key) {
    if (key == 1) {
      // The Passenger reference for key 1 comes from originalId, so a traveller whose originalId
      // is null gets no Passenger link from getLinksFromItem.
      return traveller.originalId;
    }
    return super.getColumnValue(traveller, key);
  }
}
