package com.raldatra.android.http;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.TypeAdapter;

import java.util.concurrent.TimeUnit;

/**
 * Gson type adapter to convert seconds from JSON to milliseconds.
 */
@Keep
public final class SecondsTypeAdapter extends TypeAdapter<Long> {

    @Override
    public Long read(@NonNull com.google.gson.stream.a in) throws com.google.gson.stream.d {
        // A JSON null is consumed and mapped to a null Long rather than being converted.
        if (in.L() == com.google.gson.stream.b.NULL) {
            in.G();
            return null;
        } else {
            // Seconds become milliseconds, e.g. 90 becomes 90000.
            return TimeUnit.SECONDS.toMillis(in.w());
        }
    }

    @Override
    public void write(@NonNull com.google.gson.stream.c out, @Nullable Long value) {
        if (value == null) {
            out.s();
        } else {
            // Converting back truncates, so 1500 ms is written as 1 second.
            out.L(TimeUnit.MILLISECONDS.toSeconds(value));
        }
    }
}
