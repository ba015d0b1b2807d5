/*
 * Immutable value key that pairs a service key with an optional TrainList. Equality and hashing
 * cover both fields, so instances can serve as map keys.
 */
package com.raldatra.android.feature.realtime.api;

public class TrainKey {
    public final String serviceKey;
    public final TrainList trainList;

    public TrainKey(String serviceKey, TrainList trainList) {
        this.serviceKey = serviceKey;
        this.trainList = trainList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TrainKey trainKey = (TrainKey) o;

        // serviceKey must be non-null, both here and in hashCode. A null trainList equals only
        // another null trainList.
        return serviceKey.equals(trainKey.serviceKey) && (trainList != null ? trainList.equals(trainKey.trainList) : trainKey.trainList == null);
    }

    @Override
    public int hashCode() {
        int result = serviceKey.hashCode();
        result = 31 * result + (trainList != null ? trainList.hashCode() : 0);
        return result;
    }
}
