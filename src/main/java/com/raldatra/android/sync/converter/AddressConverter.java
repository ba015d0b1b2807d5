/*
 * Maps address items between server responses and the address table: it gives the content URI,
 * takes the address list from account or card responses, and links an address to its
 * identification document. No reference types are registered, so TypeConverter's key-based lookups
 * find no foreign keys, and getLinks is the only source of an address's links.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;

import com.raldatra.android.http.model.Address2;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.CardsResponse;
import com.raldatra.android.provider.ProviderContract.Addresses;
import com.raldatra.android.sync.graph.GraphItemReference;

import java.util.List;

public class AddressConverter extends TypeConverter<Address2> {

  public static final String[] keyColumns = new String[] {
      "address_id"
  };

  AddressConverter() {
    super("Address");
  }

  @Override
  public Uri getUri() {
    return Addresses.addressesUri;
  }

  @Override
  public List<Address2> extractItems(BaseResponse response) {
    if (response instanceof AccountBaseResponse) return ((AccountBaseResponse) response).addresses;
    // Any other response type goes to TypeConverter, which throws. A booking response, for
    // instance, gives an IllegalArgumentException naming the Address type.
    if (response instanceof CardsResponse) return ((CardsResponse) response).addresses;
    return super.extractItems(response);
  }

  @Override
  public List<GraphItemReference> getLinks(Address2 address) {
    final List<GraphItemReference> links = super.getLinks(address);
    final String idDocId = address.identificationDocumentId;
    if (idDocId != null) {
      links.add(new GraphItemReference("IdentificationDocument", idDocId));
    }
    return links;
  }
}
