/*
 * Plain Gson holder describing one field of a dynamic form: its label, kind, validation regex,
 * default value, placeholder, ordering position and, where present, select options.
 */
package com.raldatra.android.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormField {

    @SerializedName("default_value")
    public String defaultValue;

    @SerializedName("info")
    public String info;

    /**
     * This is a primitive, so if the key is missing from the JSON it stays false; position
     * likewise stays 0.
     */
    @SerializedName("is_mandatory")
    public boolean mandatory;

    @SerializedName("kind")
    public String kind;

    @SerializedName("key")
    public String key;

    @SerializedName("label")
    public String label;

    @SerializedName("regex")
    public String regex;

    @SerializedName("position")
    public int position;

    @SerializedName("select_options")
    public List<LabelValue> selectOptions;

    @SerializedName("placeholder")
    public String placeholder;

}
