/*
 * Gson model of one choice in a list; its flags are primitives, so they stay false when the JSON
 * omits them.
 */
package com.raldatra.android.http.model;

import com.google.gson.annotations.SerializedName;

public class SelectableOption {
    @SerializedName("description")
    public String description;

    @SerializedName("is_default")
    public boolean isDefault;

    @SerializedName("is_disabled")
    public boolean isDisabled;

    @SerializedName("title")
    public String title;

    @SerializedName("value")
    public String value;
}
