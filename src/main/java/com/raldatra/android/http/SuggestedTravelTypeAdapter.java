/*
 * Gson adapter that stores a User.SuggestedTravel as a two-element JSON array of strings:
 * departure station id first, then arrival station id.
 */
package com.raldatra.android.http;

import androidx.annotation.NonNull;

import com.raldatra.android.http.model.User;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class SuggestedTravelTypeAdapter extends TypeAdapter<User.SuggestedTravel> {

    @Override
    public User.SuggestedTravel read(@NonNull JsonReader in) throws IOException {
        final User.SuggestedTravel result = new User.SuggestedTravel();
        // The array must hold exactly two elements: endArray throws if more follow, and nextString
        // throws on a missing element or a null.
        in.beginArray();
        result.departureStationId = in.nextString();
        result.arrivalStationId = in.nextString();
        in.endArray();
        return result;
    }

    @Override
    public void write(@NonNull JsonWriter out, @NonNull User.SuggestedTravel value) throws IOException {
        // Same order as read, so ["A","B"] round-trips to departure A, arrival B.
        out.beginArray()
                .value(value.departureStationId)
                .value(value.arrivalStationId)
                .endArray();
    }
}
