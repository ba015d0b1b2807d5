/*
 * Sorts HTTP status codes into half-open ranges: 200–299 success, 400–499 client error, 500–599
 * server error; a code such as 302 matches none.
 */
package com.raldatra.android.http;

public class HttpStatusCodes {
    public static boolean isClientError(int statusCode) {
        return statusCode >= 400 && statusCode < 500;
    }

    public static boolean isSuccess(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    public static boolean isServerError(int statusCode) {
        return statusCode >= 500 && statusCode < 600;
    }
}
