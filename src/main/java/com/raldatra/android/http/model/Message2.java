/*
 * Holds a user-facing message and its severity as decoded from JSON. It can render the message as
 * HTML coloured by severity or turn it into a Notice. Factories build error and warning messages
 * directly.
 */
package com.raldatra.android.http.model;

import android.content.Context;

import com.raldatra.android.model.Notice;
import com.raldatra.android.model.Notice.Level;
import com.raldatra.android.util.stream.Mapper;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A message that should be displayed to the user. They are used to convey errors and warnings details.
 */
public class Message2 {

    /**
     * Message severity.
     */
    public enum MessageType {

        /**
         * Information.
         */
        @SerializedName("info")
        INFO,

        /**
         * Error.
         */
        @SerializedName("error")
        ERROR,

        /**
         * Warning.
         */
        @SerializedName("warn")
        WARNING
    }

    @SerializedName("message")
    public String message;

    @SerializedName("type")
    public MessageType type;

    /**
     * Captures List<Message2> so Gson can decode a JSON array of messages.
     */
    public static final Type MESSAGE_LIST_TYPE = new TypeToken<List<Message2>>() {
    }.getType();

    /**
     * These set the type as well as the text, so getHtmlText can colour the result.
     */
    public static Message2 error(String message) {
        final Message2 result = new Message2();
        result.message = message;
        result.type = MessageType.ERROR;
        return result;
    }

    public static Message2 warning(String message) {
        final Message2 result = new Message2();
        result.message = message;
        result.type = MessageType.WARNING;
        return result;
    }

    /**
     * The severity is mapped to a Notice Level. If a level exists, the message is wrapped in a
     * font tag whose colour is that level's colour resource, resolved for this context. Otherwise
     * the raw message is returned unchanged.
     */
    public String getHtmlText(Context context) {
        final Level level = Level.fromStatus(type);
        return level != null ? "<font color=\"" + androidx.core.content.ContextCompat.getColor(context, level.colorRes) +
                "\">" + message + "</font>" : message;
    }

    /**
     * Builds a Notice for each message from the message as payload, for use in stream map steps.
     */
    public static final Mapper<Message2, Notice> TO_NOTIFICATION = new Mapper<Message2, Notice>() {
        @Override
        public Notice apply(Message2 input) {
            return Notice.builder().setFromPayload(input).build();
        }
    };
}
