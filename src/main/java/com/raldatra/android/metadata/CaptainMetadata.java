/*
 * Holds the Gson instance shared by the metadata loaders, with underscore field naming and
 * adapters for Scope and IdentificationDocumentSystem.
 */
package com.raldatra.android.metadata;

import com.raldatra.android.http.IdentificationDocumentSystemTypeAdapter;
import com.raldatra.android.http.model.IdentificationDocumentSystem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class CaptainMetadata {

    /**
     * nullSafe() turns a JSON null into a null field without calling the adapter; camelCase fields
     * map to keys such as "accepted_types".
     */
    protected static final Gson METADATA_GSON = new GsonBuilder()
            .setFieldNamingStrategy(com.google.gson.FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Scope.class, new ScopeTypeAdapter().nullSafe())
            .registerTypeAdapter(IdentificationDocumentSystem.class,
                    new IdentificationDocumentSystemTypeAdapter().nullSafe())
            .create();

    static class ScopeTypeAdapter extends TypeAdapter<Scope> {

        @Override
        public void write(JsonWriter writer, Scope scope) throws IOException {
            writer.value(scope.apiValue);
        }

        @Override
        public Scope read(JsonReader reader) throws IOException {
            // An unknown string reads as null, since Scope.get finds no match.
            return Scope.get(reader.nextString());
        }
    }
}
