/*
 * Holds one bookable extra as read from JSON: its price in cents and currency, quantity bounds and
 * defaults, and a mandatory flag. Two helpers classify the option code inherited as value and read
 * meaning from a missing max.
 */
package com.raldatra.android.http.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON model for an extra option.
 */
public class Extra extends SelectableOption {

    public static final Type LIST_TYPE = new TypeToken<List<Extra>>() {
    }.getType();

    /**
     * Prefix test that handles null, so null returns false and any code beginning with
     * seat_selection returns true.
     */
    public static boolean isSeatSelectionCode(String code) {
        return code != null && code.startsWith("seat_selection");
    }

    public boolean isSeatSelection() {
        return isSeatSelectionCode(value);
    }

    @SerializedName("cents")
    public Integer cents;

    @SerializedName("currency")
    public String currency;

    @SerializedName("default_quantity")
    public Integer defaultQuantity;

    @SerializedName("is_mandatory")
    public Boolean isMandatory;

    @SerializedName("max")
    public Integer max;

    @SerializedName("min")
    public Integer min;

    @SerializedName("quantity")
    public Integer quantity;

    public boolean hasNoMax() {
        return (max == null);
    }

    /**
     * max is checked for null before the == 1 comparison unboxes the Integer, so null or 1 gives
     * true and 2 gives false.
     */
    public boolean allowsSingle() {
        return (max == null || max == 1);
    }

}
