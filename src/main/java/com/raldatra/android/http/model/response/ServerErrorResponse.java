/*
 * Error payload with a nested error object whose message becomes the only entry in the message
 * list.
 */
package com.raldatra.android.http.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * The error model sent from the server on certain use-cases.
 */
public final class ServerErrorResponse extends ResponseErrors {

    @SerializedName("error")
    public ServerErrorDetail error;

    /**
     * {@link ResponseErrors#parseMessages()}
     */
    @Override
    protected List<String> parseMessages() {
        // A missing error object and an empty message both give no messages, so hasErrors is false
        // in either case.
        if (error != null && !TextUtils.isEmpty(error.message)) {
            return Collections.singletonList(error.message);
        }

        return Collections.emptyList();
    }

    public static class ServerErrorDetail {
        @SerializedName("message")
        public String message;

    }
}
