/*
 * Maps identification documents between account or card responses and their table. Four foreign
 * keys are registered, to Address, Card, Passenger and User, and getColumnValue returns the
 * matching id field so TypeConverter can turn each non-null one into a reference. These point the
 * opposite way from the IdentificationDocument links that the address and card converters add.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.IdentificationDocument;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.CardsResponse;
import com.raldatra.android.provider.ProviderContract.IdentificationDocuments;

import java.util.List;

public class IdentificationDocumentConverter extends TypeConverter<IdentificationDocument> {

  /**
   * Index i here corresponds to reference key i, from 1 for the address through 4 for the user.
   */
  public static final String[] keyColumns = new String[] {
      "identification_document_id",
      "identification_document_address_id",
      "identification_document_card_id",
      "identification_document_passenger_id",
      "identification_document_user_id"
  };

  IdentificationDocumentConverter() {
    super("IdentificationDocument");
  }

  @Override
  protected void initReferenceTypes(SparseArray<String> references) {
    references.put(1, "Address");
    references.put(2, "Card");
    references.put(3, "Passenger");
    references.put(4, "User");
  }

  @Override
  public Uri getUri() {
    return IdentificationDocuments.identificationDocumentsUri;
  }

  @Override
  public List<IdentificationDocument> extractItems(BaseResponse response) {
    if (response instanceof AccountBaseResponse) return ((AccountBaseResponse) response).identificationDocuments;
    if (response instanceof CardsResponse) return ((CardsResponse) response).identificationDocuments;
    return super.extractItems(response);
  }

  @Override
  protected String getColumnValue(IdentificationDocument doc, int key) {
    switch (key) {
      case 1:
        return doc.addressId;
      case 2:
        return doc.cardId;
      case 3:
        return doc.passengerId;
      case 4:
        return doc.userId;
      default:
        // Key 0 returns the document id, and keys above 4 throw IllegalArgumentException.
        return super.getColumnValue(doc, key);
    }
  }
}
