/*
 * Carries a PNR revision, stored in the inherited id field, together with a list of card
 * references, and makes the pair parcelable. writeToParcel writes id then the list, and the
 * protected Parcel constructor reads them back in that same order.
 */
package com.raldatra.android.http.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.http.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for sending new cards info.
 */
public class CardsRequest extends BaseModel implements Parcelable {
    @SerializedName("cards")
    public List<CardReference> cards;

    public CardsRequest(String pnrRevision, List<CardReference> cardReferences) {
        id = pnrRevision;
        cards = cardReferences;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // writeList records each element with its type, so the CardReference entries go out
        // through their own Parcelable form.
        dest.writeList(cards);
    }

    public static final Creator<CardsRequest> CREATOR = new Creator<CardsRequest>() {

        @Override
        public CardsRequest createFromParcel(Parcel source) {
            return new CardsRequest(source);
        }

        @Override
        public CardsRequest[] newArray(int size) {
            return new CardsRequest[size];
        }
    };

    @SuppressWarnings("unchecked")
    protected CardsRequest(Parcel parcel) {
        super();
        this.id = parcel.readString();
        // readList appends into an existing list, so a fresh one must be created first.
        cards = new ArrayList<>();
        // CardReference's class loader is passed so the list elements can be rebuilt as that
        // class.
        parcel.readList(cards, CardReference.class.getClassLoader());
    }
}
