/*
 * Error payload whose single error string becomes the message list; the code string is kept
 * alongside without being parsed.
 */
package com.raldatra.android.http.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * The error model sent from the server on certain use-cases.
 */
public final class ErrorCodeResponse extends ResponseErrors {

    @SerializedName("error")
    public String error;
    @SerializedName("code")
    public String code;

    @Override
    protected List<String> parseMessages() {
        // A null or empty error text yields no messages, so hasErrors reports false.
        return TextUtils.isEmpty(error) ? Collections.<String> emptyList() : Collections.singletonList(error);
    }

}
