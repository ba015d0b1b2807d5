package com.raldatra.android.http;

import androidx.annotation.NonNull;

import com.raldatra.android.util.date.DateComponents;
import com.google.gson.TypeAdapter;

/**
 * Reads and writes DateComponents as a single JSON string, round-tripping through
 * DateComponents.parse and DateComponents.format.
 */
class DateComponentsTypeAdapter extends TypeAdapter<DateComponents> {

    @Override
    public DateComponents read(@NonNull com.google.gson.stream.a in) throws com.google.gson.stream.d {
        final String date = in.I();
        return DateComponents.parse(date);
    }

    @Override
    public void write(@NonNull com.google.gson.stream.c out, @NonNull DateComponents value) {
        out.S(value.format());
    }
}
