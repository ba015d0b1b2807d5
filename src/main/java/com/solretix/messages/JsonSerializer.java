/*
 * Contract for writing a value of T, or a subtype, to an Appendable in a given JSONStyle.
 */
package com.solretix.messages;

import com.solretix.dependencies.internal.minidev.json.JSONStyle;
import java.io.IOException;

public interface JsonSerializer<T> {
    <E extends T> void writeTo(E e, Appendable appendable, JSONStyle style)
            throws IOException;
}
