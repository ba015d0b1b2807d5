/*
 * Assembles a message body with facility, text, backtrace and level strings: Builder setters fill
 * one Message holder, and build wraps it. Unlike the other request bodies here, MessageRequest
 * does not extend ApiRequest.
 */
package com.raldatra.android.http.model.request;

public final class MessageRequest {

    /**
     * String representation for remote names
     */
    static class Message {
        String facility;
        String message;
        String backtrace;
        String level;
    }

    private final Message message;

    MessageRequest(final Message build) {
        message = build;
    }

    /**
     * @return a new Builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Helper class for creating the remote name map.
     */
    public static class Builder {
        private final Message mMessage;

        Builder() {
            mMessage = new Message();
        }

        public Builder facility(final String aString) {
            mMessage.facility = aString;
            return this;
        }

        public Builder message(final String aString) {
            mMessage.message = aString;
            return this;
        }

        public Builder backtrace(final String aString) {
            mMessage.backtrace = aString;
            return this;
        }

        public Builder level(final String aString) {
            mMessage.level = aString;
            return this;
        }

        /**
         * The same Message instance is wrapped on every call, so setter calls after build also
         * alter earlier results.
         */
        public MessageRequest build() {
            return new MessageRequest(mMessage);
        }
    }
}
