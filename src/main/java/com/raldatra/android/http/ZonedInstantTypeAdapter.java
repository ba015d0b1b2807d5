package com.raldatra.android.http;

import androidx.annotation.NonNull;

import com.raldatra.android.util.date.ZonedInstant;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson type adapter to keep a custom instant type echo'd between the app and the backend
 */
public class ZonedInstantTypeAdapter extends TypeAdapter<ZonedInstant> {

    @Override
    public ZonedInstant read(@NonNull JsonReader in) throws IOException {
        // The offset written by formatInOffset is kept in the string so parse can restore the
        // zone.
        return ZonedInstant.parse(in.nextString());
    }

    @Override
    public void write(@NonNull JsonWriter out, @NonNull ZonedInstant zonedInstant) throws IOException {
        // Written with its own offset instead of being normalized, so the value round-trips
        // unchanged.
        out.value(zonedInstant.formatInOffset());
    }
}
