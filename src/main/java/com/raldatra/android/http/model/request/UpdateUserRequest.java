/*
 * Wraps one UpdateUserRequest$User. The constructor is package-private, so other packages get
 * instances only through builder() and its build call.
 */
package com.raldatra.android.http.model.request;

public final class UpdateUserRequest extends ApiRequest {
    private final UpdateUserRequest$User user;

    UpdateUserRequest(UpdateUserRequest$User user) {
        this.user = user;
    }

    public static UpdateUserRequest$Builder builder() {
        return new UpdateUserRequest$Builder();
    }
}
