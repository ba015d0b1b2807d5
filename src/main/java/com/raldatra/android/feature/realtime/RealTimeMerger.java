/*
 * Builds a new SegmentRealTime from two sources without changing either input, and both inputs
 * must be non-null. In merge, the first argument supplies the disruption type and both delays, and
 * the second supplies the digest and both causes. Platforms come from the first unless null or
 * empty. mergeFallback instead takes the causes from the first argument and lets each null delay
 * fall back to the second.
 */
package com.raldatra.android.feature.realtime;

import android.text.TextUtils;

import com.raldatra.android.http.model.SegmentRealTime;

public class RealTimeMerger {

    public SegmentRealTime merge(
            SegmentRealTime truth,
            SegmentRealTime deduce) {

        SegmentRealTime realTime
                = new SegmentRealTime();

        realTime.digest = deduce.digest;
        realTime.disruptionType = truth.disruptionType;

        realTime.arrivalCause = deduce.arrivalCause;
        realTime.departureCause = deduce.departureCause;

        // Delays never fall back here: a null truth delay stays null even when deduce has one.
        realTime.arrivalDelay = truth.arrivalDelay;
        realTime.departureDelay = truth.departureDelay;

        realTime.arrivalPlatform = TextUtils.isEmpty(truth.arrivalPlatform)
                ? deduce.arrivalPlatform
                : truth.arrivalPlatform;

        realTime.departurePlatform = TextUtils.isEmpty(truth.departurePlatform)
                ? deduce.departurePlatform
                : truth.departurePlatform;

        return realTime;
    }

    public SegmentRealTime mergeFallback(SegmentRealTime truth,
                                         SegmentRealTime backup) {
        SegmentRealTime realTime
                = new SegmentRealTime();

        realTime.digest = backup.digest;
        realTime.disruptionType = truth.disruptionType;

        realTime.arrivalCause = truth.arrivalCause;
        realTime.departureCause = truth.departureCause;

        // Example: a null truth arrivalDelay with backup 120000 gives 120000. A truth value of 0
        // is kept, since only null falls back.
        realTime.arrivalDelay = truth.arrivalDelay == null ? backup.arrivalDelay : truth.arrivalDelay;
        realTime.departureDelay = truth.departureDelay == null ? backup.departureDelay : truth.departureDelay;

        realTime.arrivalPlatform = TextUtils.isEmpty(truth.arrivalPlatform)
                ? backup.arrivalPlatform
                : truth.arrivalPlatform;

        realTime.departurePlatform = TextUtils.isEmpty(truth.departurePlatform)
                ? backup.departurePlatform
                : truth.departurePlatform;

        return realTime;
    }
}
