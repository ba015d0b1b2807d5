package com.raldatra.android.http.model.response;

/**
 * User response with no fields beyond UpdateUserResponse.
 */
public final class UserResponse extends UpdateUserResponse {
}
