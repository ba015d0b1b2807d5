package com.raldatra.android.http;

import androidx.annotation.NonNull;

import com.raldatra.android.util.date.Instant;
import com.google.gson.TypeAdapter;

/**
 * Gson type adapter to keep a custom instant type echo'd between the app and the backend
 */
class InstantTypeAdapter extends TypeAdapter<Instant> {

    @Override
    public Instant read(@NonNull com.google.gson.stream.a in) throws com.google.gson.stream.d {
        // The whole instant is carried as one JSON string, so Instant.parse must accept whatever
        // Instant.format produces.
        return Instant.parse(in.I());
    }

    @Override
    public void write(@NonNull com.google.gson.stream.c out, @NonNull Instant instant) {
        out.S(instant.format());
    }
}
