/*
 * Gson model for an untyped list of trains. Equality and hashing delegate to that list, so two
 * instances compare equal when their lists have equal contents or are both null.
 */
package com.raldatra.android.feature.realtime.api;

import java.util.List;

public class TrainList {
    @com.google.gson.annotations.SerializedName("trains")
    public List<Object> trains;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TrainList trainList = (TrainList) o;

        return (trains != null ? trains.equals(trainList.trains) : trainList.trains == null);
    }

    @Override
    public int hashCode() {
        return trains != null ? trains.hashCode() : 0;
    }
}
