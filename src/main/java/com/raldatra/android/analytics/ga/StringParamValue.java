/*
 * Wraps an arbitrary string, possibly null, as a `ParamValue`, for labels built at run time such
 * as route or currency pairs.
 */
package com.raldatra.android.analytics.ga;

public class StringParamValue implements ParamValue {

    private final String value;

    public StringParamValue(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
