/*
 * Maps a response status string to ERROR or SUCCESS by exact match. Any other value, or null,
 * gives null.
 */
package com.raldatra.android.http.model;

import com.raldatra.android.util.ApiValues;

public enum Status {
    ERROR("error"),
    SUCCESS("success");

    public final String apiValue;

    Status(String apiValue) {
        this.apiValue = ApiValues.toApiValue(apiValue);
    }

    public static Status get(String apiValue) {
        for (Status state : values()) {
            if (state.apiValue.equals(apiValue)) {
                return state;
            }
        }

        return null;
    }
}
