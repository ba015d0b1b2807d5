// Stand-in for json-smart as the Cardinal Mobile SDK bundles it (the tree names it com.solretix.dependencies.internal.minidev.json; the served net.minidev:json-smart sits in another package): only the members the SDK calls.
package com.solretix.dependencies.internal.minidev.json;

import java.io.IOException;
import java.util.Map;

/** Writes Java values (null, strings, numbers, booleans, arrays, iterables, maps) as JSON text. */
public final class JSONValue {
    private JSONValue() {
    }

    public static void writeJSONString(Object value, Appendable out, JSONStyle style) throws IOException {
        if (value == null) {
            out.append("null");
        } else if (value instanceof CharSequence || value instanceof Character) {
            writeString(value.toString(), out);
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value.toString());
        } else if (value instanceof Object[]) {
            writeIterable(java.util.Arrays.asList((Object[]) value), out, style);
        } else if (value instanceof Iterable) {
            writeIterable((Iterable<?>) value, out, style);
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                writeString(String.valueOf(entry.getKey()), out);
                out.append(':');
                writeJSONString(entry.getValue(), out, style);
            }
            out.append('}');
        } else {
            // Any other object is written as its toString() in quotes. json-smart's own JSONValue
            // instead writes unrecognised objects through its bean writer as a JSON object of
            // their fields.
            writeString(value.toString(), out);
        }
    }

    private static void writeIterable(Iterable<?> items, Appendable out, JSONStyle style) throws IOException {
        style.arrayStart(out);
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                style.arrayNextElm(out);
            }
            first = false;
            writeJSONString(item, out, style);
        }
        style.arrayStop(out);
    }

    private static void writeString(String text, Appendable out) throws IOException {
        out.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }
}
