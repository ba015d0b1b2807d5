/*
 * Scopes a system rule can have, each with the string used for it in JSON.
 */
package com.raldatra.android.metadata;

import com.raldatra.android.util.ApiValues;

public enum Scope {
    PNR("pnr"),
    PASSENGER("passenger");

    public final String apiValue;

    Scope(String apiValue) {
        this.apiValue = ApiValues.toApiValue(apiValue);
    }

    /**
     * Linear scan; returns null for an unmatched or null value.
     */
    public static Scope get(String apiValue) {
        for (Scope scope : Scope.values()) {
            if (scope.apiValue.equals(apiValue)) {
                return scope;
            }
        }

        return null;
    }
}
