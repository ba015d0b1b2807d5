/*
 * Holds field-keyed error message lists and can pick one message to show.
 */
package com.raldatra.android.http.model.response;

import java.util.List;
import java.util.Map;

public final class ErrorsResponse {
    public Map<String, List<String>> errors;

    @Override
    public String toString() {
        // Gives "null" when the map is null, otherwise the map's own string form.
        return String.valueOf(this.errors);
    }

    public String getFirstError() {
        if (this.errors != null) {
            // The entry reached first depends on the map implementation's iteration order; null
            // and empty lists are skipped.
            for (Map.Entry<String, List<String>> entry : this.errors.entrySet()) {
                if (entry != null) {
                    List<String> values = entry.getValue();
                    if (values != null && !values.isEmpty()) {
                        // Returns the first message of the first non-empty list; with no map or no
                        // messages the method ends with null.
                        return values.get(0);
                    }
                }
            }
        }
        return null;
    }
}
