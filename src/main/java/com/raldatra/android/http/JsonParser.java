/*
 * Decodes and encodes JSON through the shared JsonConverterFactory.GSON instance. The String
 * overloads turn null or empty text into null before Gson sees it, while the Reader overload
 * passes straight through. fromJsonWithType and parse are aliases that route into the String
 * overloads, so they get the same empty check.
 */
package com.raldatra.android.http;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Reads and writes the JSON text that models keep in database columns and push payloads, with the
 * same Gson set-up as the server responses.
 */
public class JsonParser {

    /**
     * A null or empty text gives null.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JsonConverterFactory.GSON.fromJson(json, type);
    }

    /**
     * For generic types such as a list of a model, which a Class can't carry.
     */
    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JsonConverterFactory.GSON.fromJson(json, type);
    }

    /**
     * The caller owns the reader and must close it.
     */
    public static <T> T fromJson(Reader json, Class<T> type) {
        return JsonConverterFactory.GSON.fromJson(json, type);
    }

    public static <T> T fromJsonWithType(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parse(String json, Class<T> type) {
        return fromJson(json, type);
    }

    /**
     * A null value is handed to Gson as is.
     */
    public static String toJson(Object value) {
        return JsonConverterFactory.GSON.toJson(value);
    }
}
