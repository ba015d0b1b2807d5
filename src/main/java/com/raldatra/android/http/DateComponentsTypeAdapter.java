/*
 * Gson adapter that carries a DateComponents as one JSON string, read through DateComponents.parse
 * and written through format, so the two must round-trip.
 */
package com.raldatra.android.http;

import androidx.annotation.NonNull;

import com.raldatra.android.util.date.DateComponents;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class DateComponentsTypeAdapter extends TypeAdapter<DateComponents> {

    @Override
    public DateComponents read(@NonNull JsonReader in) throws IOException {
        // A JSON null here makes nextString throw, since nothing checks for it first.
        final String date = in.nextString();
        return DateComponents.parse(date);
    }

    @Override
    public void write(@NonNull JsonWriter out, @NonNull DateComponents value) throws IOException {
        out.value(value.format());
    }
}
