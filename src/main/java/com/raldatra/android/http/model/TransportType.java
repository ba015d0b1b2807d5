/*
 * Enumerates the transport kinds and converts between each constant and its lowercase serialized
 * name through a single EnumSerializedNames converter built from the annotations.
 */
package com.raldatra.android.http.model;

import com.raldatra.android.util.EnumSerializedNames;
import com.google.gson.annotations.SerializedName;

/**
 * The different kinds of transportation available.
 */
public enum TransportType {

    @SerializedName("coach")
    COACH,

    @SerializedName("train")
    TRAIN,

    @SerializedName("watercraft")
    WATERCRAFT;

    private static final EnumSerializedNames<TransportType> CONVERTER = EnumSerializedNames.of(TransportType.class);

    /**
     * Maps a raw name such as "coach" to its constant through the shared converter.
     */
    public static TransportType parse(String s) {
        return CONVERTER.fromSerializedName(s);
    }

    /**
     * The reverse of parse: it returns the serialized name, for example "train" for TRAIN.
     */
    public static String toRaw(TransportType type) {
        return CONVERTER.toSerializedName(type);
    }
}
