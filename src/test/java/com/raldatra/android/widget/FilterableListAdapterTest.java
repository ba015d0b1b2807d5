/*
 * Checks FilterableListAdapter's prefix filter on station names. Filtering runs asynchronously, so
 * the filter helper waits for the listener before the adapter is read back item by item.
 */
package com.raldatra.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.Filter;

import com.raldatra.android.TripsFixture;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterableListAdapterTest {

    private static void filter(Filter filter, String prefix) {
        // A one-element array lets the lambda flip the flag that TripsFixture.waitFor checks.
        final boolean[] done = {false};
        filter.filter(prefix, count -> done[0] = true);
        TripsFixture.waitFor("the filter", () -> done[0]);
    }

    private static List<String> items(FilterableListAdapter<String> adapter) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            result.add(adapter.getItem(i));
        }
        return result;
    }

    @Test
    public void prefixMatchesAnyWordIgnoringCaseAndEmptyPrefixRestoresAll() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        FilterableListAdapter<String> adapter = new FilterableListAdapter<>(context,
                new ArrayList<>(Arrays.asList("Gare de Lyon", "Dijon", "Paris Nord", "Lyon Part-Dieu")));

        filter(adapter.getFilter(), "LY");
        // LY matches the start of Lyon in any word, ignoring case. Dijon and Paris Nord have no
        // such word.
        assertEquals(Arrays.asList("Gare de Lyon", "Lyon Part-Dieu"), items(adapter));

        filter(adapter.getFilter(), "d");
        // d matches de and Dijon, but not Dieu in Part-Dieu, which follows a hyphen rather than a
        // space. Dijon coming back shows that each filter starts from the full list, not the last
        // result.
        assertEquals(Arrays.asList("Gare de Lyon", "Dijon"), items(adapter));

        filter(adapter.getFilter(), "");
        // An empty prefix brings back all four names.
        assertEquals(4, adapter.getCount());
    }
}
