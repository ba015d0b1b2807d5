package com.raldatra.android.http;

import androidx.annotation.NonNull;

import com.raldatra.android.http.model.PaymentSystem;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson type adapter for {@link PaymentSystem}.
 */
class ReservationSystemTypeAdapter extends TypeAdapter<PaymentSystem> {

    @Override
    public PaymentSystem read(@NonNull JsonReader in) throws IOException {
        final String value = in.nextString();
        // The raw string goes straight to fromValue, so unknown values are handled by
        // PaymentSystem, not here.
        return PaymentSystem.fromValue(value);
    }

    @Override
    public void write(@NonNull JsonWriter out, @NonNull PaymentSystem reservationSystem) throws IOException {
        // Writing goes through toValue, which should stay the inverse of fromValue for round
        // trips.
        out.value(PaymentSystem.toValue(reservationSystem));
    }
}
