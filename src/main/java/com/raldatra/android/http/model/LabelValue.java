/*
 * Label and value pair with optional extra information, filled by Gson from JSON and Parcelable so
 * it can travel between Android components. The parcel constructor and writeToParcel must use the
 * same field order. compareTo serves only as an equality check.
 */
package com.raldatra.android.http.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class LabelValue implements Parcelable, Comparable {
    @SerializedName("label")
    public String label;

    @SerializedName("value")
    public String value;

    @SerializedName("extra_info")
    public String extraInfo;

    /**
     * Reads label, value and extraInfo in the order writeToParcel writes them; reordering one side
     * without the other swaps fields.
     */
    protected LabelValue(Parcel in) {
        label = in.readString();
        value = in.readString();
        extraInfo = in.readString();
    }

    // Only tells equal (0) from different (1); no ordering is defined
    @Override
    public int compareTo(Object another) {
        LabelValue labelValue = (LabelValue) another;
        // The value comparison is null-safe through TextUtils.equals. extraInfo plays no part, so
        // pairs differing only in extra info compare as equal.
        if (labelValue.label.equals(label) && TextUtils.equals(labelValue.value, value)) {
            return 0;
        }
        return 1;
    }

    /**
     * Required by Parcelable so Android can rebuild instances and arrays from a Parcel.
     */
    public static final Creator<LabelValue> CREATOR = new Creator<LabelValue>() {
        @Override
        public LabelValue createFromParcel(Parcel in) {
            return new LabelValue(in);
        }

        @Override
        public LabelValue[] newArray(int size) {
            return new LabelValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
        dest.writeString(extraInfo);
    }
}
