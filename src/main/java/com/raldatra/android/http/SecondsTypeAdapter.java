/*
 * Gson adapter for a Long that is whole seconds in JSON and milliseconds in Java, with JSON null
 * and a null Long mapping to each other.
 */
package com.raldatra.android.http;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import java.util.concurrent.TimeUnit;

/**
 * Gson type adapter to convert seconds from JSON to milliseconds.
 */
@Keep
public final class SecondsTypeAdapter extends TypeAdapter<Long> {

    @Override
    public Long read(@NonNull JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            // Example: 90 is read as 90000; TimeUnit saturates at Long.MAX_VALUE instead of
            // overflowing.
            return TimeUnit.SECONDS.toMillis(in.nextLong());
        }
    }

    @Override
    public void write(@NonNull JsonWriter out, @Nullable Long value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // Division truncates, so 1500 ms is written as 1 and sub-second precision is lost.
            out.value(TimeUnit.MILLISECONDS.toSeconds(value));
        }
    }
}
