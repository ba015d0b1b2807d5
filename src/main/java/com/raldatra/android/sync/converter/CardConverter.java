/*
 * Maps travel cards between account or card responses and the card table. Four foreign keys are
 * registered: three point to Station and one to Passenger. getColumnValue reads those ids from the
 * card so TypeConverter can build references by key, and getLinks separately adds the
 * identification document link.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.TravelCard;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.CardsResponse;
import com.raldatra.android.provider.ProviderContract.Cards;
import com.raldatra.android.sync.graph.GraphItemReference;

import java.util.List;

public class CardConverter extends TypeConverter<TravelCard> {

  /**
   * Entry order matches the reference keys: index 1 is destination, 2 origin, 3 passenger and 4
   * via.
   */
  public static final String[] keyColumns = new String[] {
      "card_id",
      "card_destination_station_id",
      "card_origin_station_id",
      "card_passenger_id",
      "card_via_station_id"
  };

  CardConverter() {
    super("Card");
  }

  @Override
  protected void initReferenceTypes(SparseArray<String> references) {
    // This runs inside TypeConverter's constructor, before this subclass's fields are initialized,
    // so only constant puts belong here.
    references.put(1, "Station");
    references.put(2, "Station");
    references.put(3, "Passenger");
    references.put(4, "Station");
  }

  @Override
  public Uri getUri() {
    return Cards.cardsUri;
  }

  @Override
  public List<TravelCard> extractItems(BaseResponse response) {
    if (response instanceof AccountBaseResponse) return ((AccountBaseResponse) response).cards;
    // Card responses expose their cards through a getter rather than a field.
    if (response instanceof CardsResponse) return ((CardsResponse) response).getCards();
    return super.extractItems(response);
  }

  @Override
  protected String getColumnValue(TravelCard card, int key) {
    switch (key) {
      case 1:
        return card.destinationId;
      case 2:
        return card.originId;
      case 3:
        return card.passengerId;
      case 4:
        return card.viaId;
      default:
        // Key 0 returns the card id through TypeConverter, and key 5 or higher throws
        // IllegalArgumentException.
        return super.getColumnValue(card, key);
    }
  }

  @Override
  public List<GraphItemReference> getLinks(TravelCard card) {
    final List<GraphItemReference> links = super.getLinks(card);
    final String idDocId = card.identificationDocumentId;
    if (idDocId != null) {
      links.add(new GraphItemReference("IdentificationDocument", idDocId));
    }
    return links;
  }
}
