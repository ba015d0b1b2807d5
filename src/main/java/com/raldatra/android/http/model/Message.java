/*
 * Message text with a type, plus joining of several into one string.
 */
package com.raldatra.android.http.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Message {

    public String message;
    public String type;

    @Override
    public String toString() {
        return message;
    }

    /**
     * Skips null entries and empty texts, joining the rest with single spaces: {"A", null, "",
     * "B"} gives "A B"; a null array gives null, an empty one an empty string.
     */
    public static CharSequence flattened(Message[] messages) {
        String result;

        if (messages == null) {
            result = null;
        } else {
            List<String> textMessages = new ArrayList<>();
            for (Message message : messages) {
                if (message != null && !TextUtils.isEmpty(message.message)) {
                    textMessages.add(message.message);
                }
            }
            result = TextUtils.join(" ", textMessages);
        }

        return result;
    }
}
