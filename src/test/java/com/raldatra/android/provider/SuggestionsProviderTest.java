/*
 * Queries the station suggestions through the ContentResolver, matching on normalized_name with
 * LIKE and checking the id, name and info columns returned. The provider only answers reads: an
 * insert throws UnsupportedOperationException.
 */
package com.raldatra.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void stationsAreFoundByTheirNormalizedName() {
        // The pattern is written in normalized form, "st charles", so it matches the stored key of
        // a full name spelled with Saint.
        Cursor cursor = resolver.query(SuggestionsContract.StationSuggestions.stationSuggestionsUri,
                new String[]{"id", "name", "info"}, "normalized_name LIKE ?", new String[]{"%st charles%"}, null);

        cursor.moveToFirst();
        assertEquals(1, cursor.getCount());
        assertEquals("4790", cursor.getString(0));
        assertEquals("Marseille Saint-Charles", cursor.getString(1));
        assertEquals("France", cursor.getString(2));
        cursor.close();
    }

    @Test
    public void countLimitBoundsTheRowsAndWritesAreRefused() {
        // count_limit caps the result at 2 rows. Ordering by suggestion_score DESC means the row
        // read next has the highest score of those returned.
        Uri limited = SuggestionsContract.StationSuggestions.stationSuggestionsUri.buildUpon()
                .appendQueryParameter("count_limit", "2").build();
        Cursor cursor = resolver.query(limited, new String[]{"id"}, "normalized_name LIKE ?", new String[]{"paris%"}, "suggestion_score DESC");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("4916", cursor.getString(0));
        cursor.close();

        assertThrows(UnsupportedOperationException.class,
                () -> resolver.insert(SuggestionsContract.StationSuggestions.stationSuggestionsUri, new ContentValues()));
    }
}
