/*
 * Holds a promo's title, caption and expiry date as display-ready strings that can be passed
 * through a Parcel.
 */
package com.raldatra.android.promo;

import android.os.Parcel;
import android.os.Parcelable;

public class PromoCode implements Parcelable {

    public static final Creator<PromoCode> CREATOR = new Creator<PromoCode>() {

        @Override
        public PromoCode createFromParcel(Parcel source) {
            return new PromoCode(source);
        }

        @Override
        public PromoCode[] newArray(int size) {
            return new PromoCode[size];
        }
    };

    final String title;
    final String caption;
    final String expiryDate;

    PromoCode(String title, String caption, String expiryDate) {
        this.title = title;
        this.caption = caption;
        this.expiryDate = expiryDate;
    }

    private PromoCode(Parcel source) {
        // Reads in the same order writeToParcel writes, title, caption, expiry date; changing one
        // order without the other mixes the fields up.
        title = source.readString();
        caption = source.readString();
        expiryDate = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(caption);
        dest.writeString(expiryDate);
    }
}
