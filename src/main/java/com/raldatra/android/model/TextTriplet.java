/*
 * Holds three immutable strings and carries them through a Parcel. writeToParcel writes first,
 * second and third in that order, and the private Parcel constructor reads them back in the same
 * order, so changing the order on one side only would mix the fields up. CREATOR builds instances
 * through that constructor, which takes a class loader but does not use it.
 */
package com.raldatra.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.os.DefaultLoaderCreator;

public final class TextTriplet implements Parcelable {

    public final String first;
    public final String second;
    public final String third;

    public TextTriplet(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(second);
        dest.writeString(third);
    }

    public static final Creator<TextTriplet> CREATOR = new DefaultLoaderCreator<TextTriplet>() {
        @Override
        public TextTriplet createFromParcel(Parcel source, ClassLoader loader) {
            return new TextTriplet(source, loader);
        }

        @Override
        public TextTriplet[] newArray(int size) {
            return new TextTriplet[size];
        }
    };

    private TextTriplet(Parcel in, ClassLoader loader) {
        first = in.readString();
        second = in.readString();
        third = in.readString();
    }
}
