/*
 * Holds either a count or a selected flag, serialized by Gson under "count" and "selected" and
 * passed between Android components as a Parcelable. Each public constructor sets one value and
 * leaves the other null.
 */
package com.raldatra.android.http.model.request;

import android.os.Parcel;
import android.os.Parcelable;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.os.ParcelUtils;
import com.google.gson.annotations.SerializedName;

public class Selection implements Parcelable {

    @SerializedName("count")
    public final Integer count;

    @SerializedName("selected")
    public final Boolean selected;

    public Selection(Integer count) {
        this(count, null);
    }

    public Selection(Boolean selected) {
        this(null, selected);
    }

    private Selection(Integer count, Boolean selected) {
        this.count = count;
        this.selected = selected;
    }

    /**
     * Reads in the same order writeToParcel writes, count then selected; changing one order
     * without the other would misread both values.
     */
    private Selection(Parcel parcel, ClassLoader loader) {
        count = ParcelUtils.readInteger(parcel);
        selected = ParcelUtils.readBoolean(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeInteger(dest, count);
        ParcelUtils.writeBoolean(dest, selected);
    }

    /**
     * Android looks up a public static field named CREATOR to recreate Parcelable objects; this
     * one delegates to the parcel constructor.
     */
    public static final DefaultLoaderCreator<Selection> CREATOR = new DefaultLoaderCreator<Selection>() {
        @Override
        public Selection createFromParcel(Parcel source, ClassLoader classLoader) {
            return new Selection(source, classLoader);
        }

        @Override
        public Selection[] newArray(int size) {
            return new Selection[size];
        }
    };
}
