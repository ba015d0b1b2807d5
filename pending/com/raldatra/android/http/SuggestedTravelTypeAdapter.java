package com.raldatra.android.http;

import androidx.annotation.NonNull;

import com.raldatra.android.http.model.User;
import com.google.gson.TypeAdapter;

class SuggestedTravelTypeAdapter extends TypeAdapter<User.SuggestedTravel> {

    @Override
    public User.SuggestedTravel read(@NonNull com.google.gson.stream.a in) throws com.google.gson.stream.d {
        final User.SuggestedTravel result = new User.SuggestedTravel();
        // A suggested travel is a two-element array of station ids: departure first, then arrival.
        in.a();
        result.departureStationId = in.I();
        result.arrivalStationId = in.I();
        // More than two elements in the array fail when the array is closed, rather than being
        // ignored.
        in.f();
        return result;
    }

    @Override
    public void write(@NonNull com.google.gson.stream.c out, @NonNull User.SuggestedTravel value) {
        out.c()
                .S(value.departureStationId)
                .S(value.arrivalStationId)
                .f();
    }
}
