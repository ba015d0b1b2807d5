/*
 * Builds a request body with just an "email" field; the builder holds one EmailRequest, writes the
 * email into it and returns that same instance from every build() call.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

public final class EmailRequest extends BaseRequest {

    @SerializedName("email")
    private String email;

    public static EmailRequestBuilder builder() {
        return new EmailRequestBuilder();
    }

    private EmailRequest() {
    }

    public static class EmailRequestBuilder {
        private final EmailRequest request;

        private EmailRequestBuilder() {
            request = new EmailRequest();
        }

        public EmailRequestBuilder setEmail(String value) {
            request.email = value;
            return this;
        }

        public EmailRequest build() {
            return request;
        }
    }
}
