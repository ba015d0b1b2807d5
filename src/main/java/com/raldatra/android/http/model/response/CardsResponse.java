package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Address2;
import com.raldatra.android.http.model.IdentificationDocument;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TravelCard;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * The response for a specific travel card.
 */
public final class CardsResponse extends BaseResponse {

    /**
     * The endpoint returns one card object, with related addresses, documents and stations as
     * lists beside it.
     */
    @SerializedName("card")
    public TravelCard card;
    @SerializedName("addresses")
    public List<Address2> addresses;
    @SerializedName("identification_documents")
    public List<IdentificationDocument> identificationDocuments;
    @SerializedName("stations")
    public List<Station> stations;

    /**
     * Returns the card list or an empty list if no cards.
     *
     * @return The cards. Never null.
     */
    public List<TravelCard> getCards() {
        // Wraps the single card so callers can treat it like the list-shaped responses. When the
        // key is absent, the result is empty rather than null.
        return card == null ? Collections.<TravelCard> emptyList() : Collections.singletonList(card);
    }
}
