/*
 * Enumerates the sign-in schemes, each tied to the lowercase JSON name Gson reads and writes.
 */
package com.raldatra.android.http.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The different supported authentication schemes.
 */
public enum AuthenticationScheme {

    @SerializedName("password")
    PASSWORD,

    @SerializedName("facebook")
    FACEBOOK,

    @SerializedName("google")
    GOOGLE;

    /**
     * Captures the generic List<AuthenticationScheme> type so Gson can decode a JSON array into
     * enum elements.
     */
    public static final Type AUTHENTICATION_SCHEMES_LIST_TYPE = new TypeToken<List<AuthenticationScheme>>() {
    }.getType();
}
