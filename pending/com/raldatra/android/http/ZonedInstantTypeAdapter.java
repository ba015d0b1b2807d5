package com.raldatra.android.http;

import androidx.annotation.NonNull;

import com.raldatra.android.util.date.ZonedInstant;
import com.google.gson.TypeAdapter;

/**
 * Gson type adapter to keep a custom instant type echo'd between the app and the backend
 */
public class ZonedInstantTypeAdapter extends TypeAdapter<ZonedInstant> {

    @Override
    public ZonedInstant read(@NonNull com.google.gson.stream.a in) throws com.google.gson.stream.d {
        // The offset written by formatInOffset is kept in the string so parse can restore the
        // zone.
        return ZonedInstant.parse(in.I());
    }

    @Override
    public void write(@NonNull com.google.gson.stream.c out, @NonNull ZonedInstant zonedInstant) {
        // Written with its own offset instead of being normalized, so the value round-trips
        // unchanged.
        out.S(zonedInstant.formatInOffset());
    }
}
