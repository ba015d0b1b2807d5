/*
 * Lists the two directions of a segment or train. A lookup built from the annotations maps each
 * one to and from its JSON name, and toString returns that name, so string concatenation gives the
 * serialized form.
 */
package com.raldatra.android.http.model;

import com.raldatra.android.util.EnumSerializedNames;
import com.google.gson.annotations.SerializedName;

/**
 * The direction of a segment, or a train in a trip.
 */
public enum Direction {

    @SerializedName("inward")
    INWARD,
    @SerializedName("outward")
    OUTWARD;

    private static final EnumSerializedNames<Direction> LOOKUP = EnumSerializedNames.of(Direction.class);

    public static Direction fromValue(String value) {
        return LOOKUP.fromSerializedName(value);
    }

    public static String toValue(Direction direction) {
        return LOOKUP.toSerializedName(direction);
    }

    @Override
    public String toString() {
        return toValue(this);
    }

}
