package com.raldatra.android.http;

import androidx.annotation.NonNull;

import com.raldatra.android.util.date.Instant;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson type adapter to keep a custom instant type echo'd between the app and the backend
 */
class InstantTypeAdapter extends TypeAdapter<Instant> {

    @Override
    public Instant read(@NonNull JsonReader in) throws IOException {
        // The whole instant is carried as one JSON string, so Instant.parse3 must accept whatever
        // Instant.format3 produces.
        return Instant.parse3(in.nextString());
    }

    @Override
    public void write(@NonNull JsonWriter out, @NonNull Instant instant) throws IOException {
        out.value(instant.format3());
    }
}
