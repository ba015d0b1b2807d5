package com.raldatra.android.http.model.response;

import java.util.Collections;
import java.util.List;

public abstract class ResponseErrors {

    private List<String> messages;

    /**
     * Uses getMessages(), so the first call here triggers parsing and caches the result.
     */
    public boolean hasErrors() {
        return !getMessages().isEmpty();
    }

    /**
     * Returns the first error if any or null.
     *
     * @return The first error or null.
     */
    public String firstError() {
        // The guard keeps get(0) from throwing on an empty message list.
        if (hasErrors()) {
            return getMessages().get(0);
        }

        return null;
    }

    /**
     * Returns the validation messages.
     *
     * @return The validation messages. Never null.
     * @see #parseMessages()
     */
    public final List<String> getMessages() {
        // The list is parsed once and cached, so later changes to the subclass fields are not
        // reflected. Callers get an unmodifiable view and cannot add to it.
        if (messages == null) {
            messages = Collections.unmodifiableList(parseMessages());
        }

        return messages;
    }

    /**
     * Parses the validation messages.
     *
     * @return The parsed messages. Is never null.
     */
    protected abstract List<String> parseMessages();

}
