/*
 * Gson reads the JSON key "default", which is a Java keyword, into isDefault.
 */
package com.raldatra.android.http.model;

import com.google.gson.annotations.SerializedName;

public class Seat extends OptionValue {
    public static final String CLOSE_TO = "close_to";
    public static final String NO_PREFERENCE = "no_preference";

    @SerializedName("default")
    public boolean isDefault;
}
