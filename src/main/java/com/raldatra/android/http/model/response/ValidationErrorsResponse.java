/*
 * Validation error payload mapping each key to a list of messages, which parseMessages flattens
 * into one list with duplicates removed.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Stream;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ValidationErrorsResponse extends ResponseErrors {

    @SerializedName("errors")
    public Map<String, List<String>> errors;

    /**
     * {@link ResponseErrors#parseMessages()}
     */
    @Override
    protected List<String> parseMessages() {
        List<String> list = new ArrayList<>();

        // Yields an empty list if the "errors" key is missing, since the map is only iterated
        // when present.
        if (errors != null) {
            for (Map.Entry<String, List<String>> entry : errors.entrySet()) {
                // This local shadows the errors field for the rest of the loop body.
                List<String> errors = entry.getValue();
                if (!StringListUtils.isEmpty(errors)) {
                    list.addAll(errors);
                }
            }
        }

        // Example: a map of a to [x, y] and b to [y] yields x and y once each, because distinct
        // drops the repeated y.
        return Stream.of(list).distinct().collect(Collectors.<String>toList());
    }

    @Override
    public String toString() {
        // Prints the raw map, or "null" when errors is absent.
        return String.valueOf(errors);
    }

}
