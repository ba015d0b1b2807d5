/*
 * Contract for fetching one FromOnlyResponse for a TrainKey as a single-value stream.
 */
package com.raldatra.android.feature.from_only.api;

import com.raldatra.android.feature.realtime.api.TrainKey;

import rx.Single;

public interface FromOnlyApi {
    Single<FromOnlyResponse> fetch(TrainKey trainKey);
}
