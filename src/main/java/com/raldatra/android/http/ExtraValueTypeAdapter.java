package com.raldatra.android.http;

import androidx.annotation.NonNull;

import com.raldatra.android.http.model.request.ExtraValue;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson type adapter that is registered to be able to serialize extra values of {@link ExtraValue}.
 */
class ExtraValueTypeAdapter extends TypeAdapter<ExtraValue> {

    @Override
    public ExtraValue read(@NonNull JsonReader in) {
        // Reading always throws, so this adapter only works for serialization.
        throw new UnsupportedOperationException(
                "We can never read an ExtraValue from a json String, as it's an internal value which is only serialized");
    }

    @Override
    public void write(@NonNull JsonWriter out, @NonNull ExtraValue value) throws IOException {
        // Only one of the two fields is written; count takes precedence when both are set, and
        // nothing is written when both are null.
        if (value.count != null) {
            out.value(value.count);
        } else if (value.selected != null) {
            out.value(value.selected);
        }
    }
}
