/*
 * Holds a card's id, reference and number, which Gson maps to same-named JSON keys, and lets the
 * object pass through Android Parcels. writeToParcel writes the three strings in order and the
 * private Parcel constructor reads them back in that same order, so both must change together.
 * CREATOR is the entry point Android uses to rebuild instances.
 */
package com.raldatra.android.http.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.os.DefaultLoaderCreator;
import com.google.gson.annotations.SerializedName;

/**
 * Representation of a card reference.
 *
 */
public class CardReference implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("reference")
    public String reference;

    @SerializedName("number")
    public String number;

    public CardReference(String id, String reference, String number) {
        this.id = id;
        this.reference = reference;
        this.number = number;
    }

    /**
     * The class loader argument is not read here; every field is a plain string.
     */
    private CardReference(Parcel parcel, ClassLoader loader) {
        super();
        this.id = parcel.readString();
        this.reference = parcel.readString();
        this.number = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(reference);
        dest.writeString(number);
    }

    public static final DefaultLoaderCreator<CardReference> CREATOR = new DefaultLoaderCreator<CardReference>() {
        @Override
        public CardReference createFromParcel(Parcel source, ClassLoader loader) {
            return new CardReference(source, loader);
        }

        @Override
        public CardReference[] newArray(int size) {
            return new CardReference[size];
        }
    };

}
