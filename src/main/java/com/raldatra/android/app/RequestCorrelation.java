/*
 * Reads the source and correlation key that InstallReferrerStore holds under the ct_source and
 * ct_correlation_key keys, then copies them onto a tracking request builder. Each call reads the
 * store afresh.
 */
package com.raldatra.android.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldatra.android.http.model.request.TrackingBuilder;

public final class RequestCorrelation {

    private final Context context;

    public RequestCorrelation(Context context) {
        this.context = context;
    }

    @NonNull
    public <T extends TrackingBuilder<T>> T applyCorrelation(@NonNull T request) {
        Correlation correlation = getCorrelation();
        // Chains setSource and then setCorrelationKey and returns the builder so callers can keep
        // chaining; either value may be null.
        return request
                .setSource(correlation.source)
                .setCorrelationKey(correlation.correlationKey);
    }

    public Correlation getCorrelation() {
        InstallReferrerStore store = InstallReferrerStore.getInstance(context);
        return new Correlation(
                store.getValue("ct_source"),
                store.getValue("ct_correlation_key"));
    }

    public void clearCorrelation() {
        InstallReferrerStore store = InstallReferrerStore.getInstance(context);
        // Calls withParameters once for each of the two keys that getCorrelation reads.
        store.withParameters("ct_source");
        store.withParameters("ct_correlation_key");
    }

    public static class Correlation {

        @Nullable
        public final String source;

        @Nullable
        public final String correlationKey;

        /**
         * Private, so instances come only from getCorrelation.
         */
        private Correlation(@Nullable String source, @Nullable String correlationKey) {
            this.source = source;
            this.correlationKey = correlationKey;
        }
    }
}
