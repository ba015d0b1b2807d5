/*
 * Lists the passenger gender options, each tied to its wire name and a localized label resource.
 * fromValue and toValue convert between constants and wire names through a serializer built from
 * the SerializedName annotations, and getLabel resolves the label against a Context.
 */
package com.raldatra.android.http.model;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.util.EnumSerializedNames;
import com.google.gson.annotations.SerializedName;

public enum Gender {

    @SerializedName("female")
    FEMALE(R.string.ui_passenger_gender_female),

    @SerializedName("male")
    MALE(R.string.ui_passenger_gender_male),

    @SerializedName("preferNotToSay")
    PREFER_NOT_TO_SAY(R.string.ui_passenger_gender_option_preferNotToSay);

    private final int labelResId;

    Gender(int labelResId) {
        this.labelResId = labelResId;
    }

    public static Gender fromValue(String value) {
        return serializer.fromSerializedName(value);
    }

    public static String toValue(Gender gender) {
        return serializer.toSerializedName(gender);
    }

    /**
     * Needs a Context because only the resource id is stored; the text is looked up in the current
     * locale on each call.
     */
    public String getLabel(Context context) {
        return context.getString(this.labelResId);
    }

    private static final EnumSerializedNames<Gender> serializer = EnumSerializedNames.of(Gender.class);

}
