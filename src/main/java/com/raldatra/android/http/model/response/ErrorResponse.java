/*
 * Holds a single error string.
 */
package com.raldatra.android.http.model.response;

public final class ErrorResponse {
    public String error;
}
