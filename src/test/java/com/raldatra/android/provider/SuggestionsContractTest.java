/*
 * Checks normalize, which turns station names into search keys. It lowercases, drops accents,
 * turns hyphens into spaces, trims, shortens Saint and Sainte to st and ste, and returns null for
 * null.
 */
package com.raldatra.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SuggestionsContractTest {

    @Test
    public void stationNamesAreNormalizedForSearch() {
        assertEquals("st etienne chateaucreux", SuggestionsContract.StationSuggestions.normalize("Saint-Étienne Châteaucreux"));
        assertEquals("ste anne", SuggestionsContract.StationSuggestions.normalize("  Sainte-Anne "));
        assertEquals("munchen hbf", SuggestionsContract.StationSuggestions.normalize("München Hbf"));
        assertNull(SuggestionsContract.StationSuggestions.normalize(null));
    }
}
