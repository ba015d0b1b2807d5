/*
 * Converts IdentificationDocumentSystem to and from its JSON string form: writing emits the
 * constant's apiValue, and reading looks the string up through IdentificationDocumentSystem.get.
 */
package com.raldatra.android.http;

import com.raldatra.android.http.model.IdentificationDocumentSystem;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson type adapter for {@link IdentificationDocumentSystem}, by its API value.
 */
public class IdentificationDocumentSystemTypeAdapter extends TypeAdapter<IdentificationDocumentSystem> {
    @Override
    public void write(JsonWriter out, IdentificationDocumentSystem value) throws IOException {
        // Writes the apiValue rather than the Java constant name, which is the same string read
        // passes to get.
        out.value(value.apiValue);
    }

    @Override
    public IdentificationDocumentSystem read(JsonReader in) throws IOException {
        // An unknown value yields null rather than an exception.
        return IdentificationDocumentSystem.get(in.nextString());
    }
}
