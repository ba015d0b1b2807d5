/*
 * Mutable string pair that Gson serializes as an object with "key" and "value" fields.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Encapsulates a generic key-value pair.
 */
public class KeyValuePair {

    @SerializedName("key")
    public String key;

    @SerializedName("value")
    public String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
