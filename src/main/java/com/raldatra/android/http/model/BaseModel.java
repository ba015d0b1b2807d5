/*
 * Common base for the HTTP models. It holds the "id" JSON key and bases equality, hashing and
 * toString on that id alone. One private IdExtractor maps a model to its id and backs both
 * idExtractor() and idMapCollector().
 */
package com.raldatra.android.http.model;

import com.raldatra.android.util.stream.Collector;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public abstract class BaseModel {

    @SerializedName("id")
    public String id;

    /**
     * Collects models into a map keyed by id, using the shared extractor.
     */
    public static <T extends BaseModel> Collector<T, Map<String, T>, Map<String, T>> idMapCollector() {
        return Collectors.toMap(ID_EXTRACTOR);
    }

    public static <T extends BaseModel> Mapper<T, String> idExtractor() {
        return ID_EXTRACTOR;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof BaseModel)) {
            return false;
        }

        final BaseModel baseModel = (BaseModel) o;
        // Equal when both ids are null or both are equal; the only class check is BaseModel, so
        // two different subclasses with the same id compare equal.
        return !(id != null ? !id.equals(baseModel.id) : baseModel.id != null);
    }

    @Override
    public int hashCode() {
        // Matches equals: any model with a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{"
                + "id='" + id + '\''
                + '}';
    }

    /**
     * A single raw-typed instance serves every T; the generic factory methods rely on unchecked
     * conversion.
     */
    private static final IdExtractor ID_EXTRACTOR = new IdExtractor();

    private static final class IdExtractor<T extends BaseModel> extends Mapper<T, String> {
        @Override
        public String apply(T input) {
            return input.id;
        }
    }
}
