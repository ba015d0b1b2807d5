package com.solretix.messages;

import com.solretix.dependencies.internal.minidev.json.g;
import java.io.IOException;

/**
 * Writes one value of type T to an Appendable using the given JSON style.
 */
public interface JsonSerializer<T> {
    <E extends T> void writeTo(E e, Appendable appendable, g style)
            throws IOException;
}
