/*
 * Payment outcome values, each paired with the string the API uses for it.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.util.ApiValues;

public enum PayResponse$Payment$Status {
    ERROR("error"),
    PARTIAL("partial"),
    SUCCESS("success");
    
    public final String apiValue;

    private PayResponse$Payment$Status(String apiValue) {
        // The stored apiValue is the result of ApiValues.normalize, not the literal itself.
        this.apiValue = ApiValues.normalize(apiValue);
    }

    public static PayResponse$Payment$Status get(String str) {
        for (PayResponse$Payment$Status value : values()) {
            // The comparison ignores case, so "SUCCESS" maps to SUCCESS; a null or unknown string
            // matches nothing and the method returns null.
            if (value.apiValue.equalsIgnoreCase(str)) {
                return value;
            }
        }
        return null;
    }
}
