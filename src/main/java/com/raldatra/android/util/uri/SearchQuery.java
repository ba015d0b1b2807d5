/*
 * Plain result holder for the search and trains parsers; a field that was never set stays null,
 * such as origin for a single-station path.
 */
package com.raldatra.android.util.uri;

import com.raldatra.android.http.model.Station;
import com.raldatra.android.util.date.DateComponents;

public final class SearchQuery {

    public Station origin;
    public Station destination;
    public DateComponents departureDate;
    public DateComponents returnDate;
}
