/*
 * Opens the currency selector as a visitor, taps the GBP row and checks two effects. First,
 * exactly one analytics event is logged under the "GAv4" tag, carrying the old and new codes and
 * the custom dimensions. Second, a later search from home shows its first offer's price with a
 * pound sign. The chosen currency therefore has to persist from the selector through to the search
 * results.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.raldatra.android.feature.multi_currency.CurrencySelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** A display currency chosen in the selector (settings) is tracked and shows the search's prices converted. */
@RunWith(RobolectricTestRunner.class)
public class CurrencySelectionJobTest {

    @Before
    public void startServer() {
        SearchJobTest.startAsVisitor();
    }

    /**
     * Returns the first currency label whose text ends with the code, or null while the list is
     * still loading; the caller taps the label's parent, the whole row.
     */
    private static View rowLabelled(View view, String code) {
        return JobSteps.first(view, v -> v instanceof TextView && v.getId() == R.id.currency_label
                && ((TextView) v).getText().toString().endsWith(code));
    }

    @Test
    public void pricesShowInTheChosenCurrency() {
        CurrencySelectorActivity selector = Robolectric.buildActivity(CurrencySelectorActivity.class,
                CurrencySelectorActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        View decor = selector.getWindow().getDecorView();
        SearchJobTest.await(() -> rowLabelled(decor, "GBP") != null);
        SearchJobTest.tap((View) rowLabelled(decor, "GBP").getParent());
        // The switch reaches the analytics tracker (its stand-in logs each hit): one event, the old and new currency as
        // label, the new one as dimension 31, the visitor's dimension.
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        assertEquals(1, hits.size());
        String hit = hits.get(0).msg;
        // The hit text is passed as the failure message, so a mismatch shows the whole logged
        // query string; the EUR|GBP label requires EUR to have been the display currency before
        // the switch.
        assertTrue(hit, hit.contains("&t=event") && hit.contains("&el=EUR|GBP") && hit.contains("&cd31=GBP") && hit.contains("&cd15=visitor"));

        SearchResultsActivity results = SearchJobTest.searchFromHome();
        SearchJobTest.await(() -> SearchJobTest.firstOffer(results.getWindow().getDecorView()) != null);
        TextView price = SearchJobTest.firstOffer(results.getWindow().getDecorView()).findViewById(R.id.economy_class_price);
        assertTrue(price.getText().toString(), price.getText().toString().contains("£"));
    }
}
