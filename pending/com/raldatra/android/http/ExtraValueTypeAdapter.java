package com.raldatra.android.http;

import androidx.annotation.NonNull;

import com.raldatra.android.http.model.request.ExtraValue;
import com.google.gson.TypeAdapter;

/**
 * Gson type adapter that is registered to be able to serialize extra values of {@link ExtraValue}.
 */
class ExtraValueTypeAdapter extends TypeAdapter<ExtraValue> {

    @Override
    public ExtraValue read(@NonNull com.google.gson.stream.a in) {
        // Reading always throws, so this adapter only works for serialization.
        throw new UnsupportedOperationException(
                "We can never read an ExtraValue from a json String, as it's an internal value which is only serialized");
    }

    @Override
    public void write(@NonNull com.google.gson.stream.c out, @NonNull ExtraValue value) {
        // Only one of the two fields is written; intValue takes precedence when both are set, and
        // nothing is written when both are null.
        if (value.intValue != null) {
            out.R(value.intValue);
        } else if (value.booleanValue != null) {
            out.M(value.booleanValue);
        }
    }
}
