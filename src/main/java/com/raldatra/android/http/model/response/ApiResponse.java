/*
 * Common supertype of the response models; it declares no members.
 */
package com.raldatra.android.http.model.response;

public abstract class ApiResponse {
}
