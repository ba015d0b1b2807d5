/*
 * Writes an object array as a JSON array through a JSONStyle, passing each element to
 * JSONValue.writeJSONString and putting a separator before every element after the first.
 */
package com.solretix.messages;

import com.solretix.dependencies.internal.minidev.json.JSONStyle;
import com.solretix.dependencies.internal.minidev.json.JSONValue;
import java.io.IOException;

public final class JsonArrayWriter implements JsonSerializer<Object> {
    @Override
    public final <E> void writeTo(E value, Appendable appendable, JSONStyle style)
            throws IOException {
        style.arrayStart(appendable);
        boolean first = false;
        // value must be an Object[], or the cast throws ClassCastException; an empty array writes
        // only the start and stop markers.
        for (Object item : (Object[]) value) {
            if (!first) {
                first = true;
            } else {
                style.arrayNextElm(appendable);
            }
            JSONValue.writeJSONString(item, appendable, style);
        }
        style.arrayStop(appendable);
    }
}
