/*
 * Holds either a count or a selected flag, sent as JSON under "count" and "selected" and carried
 * through parcels. The public constructors each set one field and leave the other null.
 */
package com.raldatra.android.http.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.os.ParcelUtils;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.google.gson.annotations.SerializedName;

public class ExtraValue implements Parcelable {

    public static final DefaultLoaderCreator<ExtraValue> CREATOR = new DefaultLoaderCreator<ExtraValue>() {
        @Override
        public ExtraValue createFromParcel(Parcel source, ClassLoader loader) {
            return new ExtraValue(source, loader);
        }

        @Override
        public ExtraValue[] newArray(int size) {
            return new ExtraValue[size];
        }
    };

    @SerializedName("count")
    public final Integer count;

    @SerializedName("selected")
    public final Boolean selected;

    public ExtraValue(Integer value) {
        this(value, null);
    }

    public ExtraValue(Boolean value) {
        this(null, value);
    }

    private ExtraValue(Integer valueInteger, Boolean valueBoolean) {
        this.count = valueInteger;
        this.selected = valueBoolean;
    }

    /**
     * Reads count, then selected, the same order writeToParcel writes them; the two methods must
     * change together.
     */
    private ExtraValue(Parcel parcel, ClassLoader loader) {
        this.count = ParcelUtils.readInteger(parcel);
        this.selected = ParcelUtils.readBoolean(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Both fields may be null, which is why the ParcelUtils boxed-value helpers are used and
        // not writeInt.
        ParcelUtils.writeInteger(parcel, count);
        ParcelUtils.writeBoolean(parcel, selected);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
