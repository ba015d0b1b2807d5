/*
 * Checks SectionAdapter's flat positions over stacked child adapters. Names is a minimal
 * BaseItemAdapter that shows each string in a TextView. With two cards and then three passengers
 * the flat list has five rows, and disabling a child removes its rows and shifts the ones after
 * it.
 */
package com.raldatra.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Lists such as the card picker stack several adapters in one SectionAdapter. */
@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {

    /**
     * Sets its items in the constructor, and each row binds the string at its position into the
     * TextView.
     */
    private static final class Names extends BaseItemAdapter<String> {
        Names(Context context, String... names) {
            super(context);
            setItems(Arrays.asList(names));
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup parent) {
            return new TextView(context);
        }

        @Override
        public void bindView(View view, Context context, int position) {
            ((TextView) view).setText(getItem(position));
        }
    }

    @Test
    public void childRowsMapToFlatPositionsAndDisabledChildrenDropOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Names cards = new Names(activity, "Visa", "Amex");
        Names passengers = new Names(activity, "Ann", "Bob", "Cy");
        SectionAdapter adapter = new SectionAdapter();
        adapter.addAdapter(cards);
        adapter.addAdapter(passengers);

        assertEquals(5, adapter.getCount());
        assertEquals("Ann", adapter.getItem(2));
        // Passenger row 1 follows the two card rows, so its flat position is 2 + 1 = 3.
        assertEquals(3, adapter.mapPosition(passengers, 1));
        // Rows come back wrapped in a DividedHeaderView whose content view is the child's
        // TextView.
        DividedHeaderView row = (DividedHeaderView) adapter.getView(4, null, new ListView(activity));
        assertEquals("Cy", ((TextView) row.getContentView()).getText().toString());

        // With the cards disabled, passengers start at 0, so row 1 maps to 1 and only 3 rows
        // remain.
        adapter.setChildEnabled(cards, false);
        assertEquals(3, adapter.getCount());
        assertEquals("Ann", adapter.getItem(0));
        assertEquals(1, adapter.mapPosition(passengers, 1));
    }
}
