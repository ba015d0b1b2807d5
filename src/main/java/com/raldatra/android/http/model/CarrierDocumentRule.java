/*
 * Maps the carrier codes found in API JSON to enum constants, each pairing an icon drawable with a
 * description resource. Conversion between constants and their serialized names goes through one
 * shared lookup built from the @SerializedName annotations. The same conversions are also exposed
 * as Mapper objects for stream-style code. getDescription renders the description for a given
 * count and falls back to a plain string.
 */
package com.raldatra.android.http.model;

import android.content.Context;
import android.content.res.Resources;

import com.raldatra.android.R;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.util.EnumSerializedNames;
import com.raldatra.android.util.stream.Mapper;
import com.google.gson.annotations.SerializedName;

public enum CarrierDocumentRule {
    @SerializedName("db")
    DB(R.drawable.ic_carrier_rule_db, R.plurals.ui_identificationDocument_rules_generic),

    @SerializedName("eurostar")
    EUROSTAR(R.drawable.ic_carrier_eurostar_2023_color, R.plurals.ui_identificationDocument_rules_generic),

    @SerializedName("movelia")
    MOVELIA(R.drawable.ic_carrier_rule_movelia, R.plurals.ui_identificationDocument_rules_generic),

    @SerializedName("trenitalia")
    TRENITALIA(R.drawable.ic_carrier_rule_thello, R.plurals.ui_identificationDocument_rules_generic),

    @SerializedName("renfe")
    RENFE(R.drawable.ic_carrier_rule_renfe, R.plurals.ui_identificationDocument_rules_generic),

    @SerializedName("ilsa")
    ILSA(R.drawable.ic_carrier_iryo_color, R.plurals.ui_identificationDocument_rules_generic);

    private static final EnumSerializedNames<CarrierDocumentRule> apiValues = EnumSerializedNames.of(CarrierDocumentRule.class);

    /**
     * Mapper wrapper around toApiValue, so the conversion can be passed where a function object is
     * expected; it adds no behaviour of its own.
     */
    public static final Mapper<CarrierDocumentRule, String> GET_API_VALUE_FUNCTION = new Mapper<CarrierDocumentRule, String>() {
        @Override
        public String apply(CarrierDocumentRule input) {
            return toApiValue(input);
        }
    };

    /**
     * Mapper wrapper around fromApiValue, used the same way for the reverse direction.
     */
    public static final Mapper<String, CarrierDocumentRule> FROM_API_VALUE_FUNCTION = new Mapper<String, CarrierDocumentRule>() {
        @Override
        public CarrierDocumentRule apply(String input) {
            return fromApiValue(input);
        }
    };

    public final int iconRes;
    /**
     * Kept private and read only by getDescription; every constant here shares the same generic
     * rules resource.
     */
    private final int descriptionRes;

    CarrierDocumentRule(int iconRes, int descriptionRes) {
        this.iconRes = iconRes;
        this.descriptionRes = descriptionRes;
    }

    public static CarrierDocumentRule fromApiValue(String value) {
        return apiValues.fromSerializedName(value);
    }

    public static String toApiValue(CarrierDocumentRule carrierDocumentRule) {
        return apiValues.toSerializedName(carrierDocumentRule);
    }

    /**
     * pCount selects the plural quantity form, so a count of 1 and a count of 3 can yield
     * different wording. The catch branch ignores pCount entirely.
     */
    public CharSequence getDescription(Context context, int pCount) {
        try {
            return PlaceholderText.fromPlurals(context, descriptionRes, pCount).build();
        } catch (Resources.NotFoundException e) {
            // The resource is not a plurals one: read it as a plain string
            return PlaceholderText.fromResource(context, descriptionRes).build();
        }
    }
}
