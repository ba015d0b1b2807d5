package com.raldatra.android.http;

import androidx.annotation.NonNull;

import com.raldatra.android.http.model.ReservationSystem;
import com.google.gson.TypeAdapter;

/**
 * Gson type adapter for {@link ReservationSystem}.
 */
class ReservationSystemTypeAdapter extends TypeAdapter<ReservationSystem> {

    @Override
    public ReservationSystem read(@NonNull com.google.gson.stream.a in) throws com.google.gson.stream.d {
        final String value = in.I();
        // The raw string goes straight to fromValue, so unknown values are handled by
        // ReservationSystem, not here.
        return ReservationSystem.fromValue(value);
    }

    @Override
    public void write(@NonNull com.google.gson.stream.c out, @NonNull ReservationSystem reservationSystem) {
        // Writing goes through toValue, which should stay the inverse of fromValue for round
        // trips.
        out.S(ReservationSystem.toValue(reservationSystem));
    }
}
