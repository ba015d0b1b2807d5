/*
 * Lists the two update kinds Gson reads from segment and sync. fromString maps a string to a
 * constant through a converter built from the enum class.
 */
package com.raldatra.android.http.model;

import com.raldatra.android.util.EnumSerializedNames;

import com.google.gson.annotations.SerializedName;

/**
 * JSON model for the kind of an update.
 */
public enum UpdateKind {

    @SerializedName("segment")
    SEGMENT,

    @SerializedName("sync")
    SYNC;

    private static final EnumSerializedNames<UpdateKind> converter
            = EnumSerializedNames.of(UpdateKind.class);

    public static UpdateKind fromString(String string) {
        return converter.fromSerializedName(string);
    }

}
