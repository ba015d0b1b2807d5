/*
 * Drives a search from the home screen to the results for a route served by both trains and
 * coaches, then checks the results screen. The tab bar must show two tabs, and the two pager pages
 * must start with different departure times. Each test starts the server through the SearchJobTest
 * helpers and closes their screens afterwards, so no results carry over from one test to the next.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Train and coach filters: a route run by both lists them on two tabs (a class of its own: tabs stay in the shared results). */
@RunWith(RobolectricTestRunner.class)
public class CoachTabsJobTest {

    @Before
    public void startServer() {
        SearchJobTest.startAsVisitor();
    }

    @After
    public void closeScreens() {
        SearchJobTest.closeScreens();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aRouteRunByTrainAndCoachListsTheCoachesOnTheirOwnTab() {
        // Tomorrow from ten, picked on the form, so that trains and coaches are both left whatever the hour of the run.
        SearchResultsActivity results = SearchJobTest.searchFromHome(
                new SuggestionLoader.Suggestion("828", "FR", "Bordeaux Saint-Jean", "bordeaux-saint-jean", null),
                new SuggestionLoader.Suggestion("4790", "FR", "Marseille Saint-Charles", "marseille-saint-charles", null),
                home -> SearchJobTest.pickDate(home, R.id.home_date, "fragment:outwardDatePicker",
                        java.time.LocalDate.now().plusDays(1), 10));
        com.raldatra.android.widget.TabBarView tabs = results.findViewById(R.id.tab_bar_view);
        // Both tabs appear only once both kinds of offer have loaded, so this wait comes before
        // any tap; tapping earlier could hit a child that is not there.
        SearchJobTest.await(() -> tabs.getTabCount() == 2);
        // The coaches' tab, tapped.
        SearchJobTest.tap(tabs.getChildAt(1));
        androidx.viewpager.widget.ViewPager pager = results.findViewById(R.id.view_pager);
        // Waits both for the page switch and for the second page's first offer, because the loop
        // below reads a first offer from every page and would throw on a null one.
        SearchJobTest.await(() -> pager.getCurrentItem() == 1 && SearchJobTest.firstOffer(pager.getChildAt(1)) != null);
        // One page lists the trains, the other the coaches, which leave at other times.
        java.util.Set<CharSequence> firstDepartures = new java.util.HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            firstDepartures.add(((android.widget.TextView) SearchJobTest.firstOffer(pager.getChildAt(i)).findViewById(R.id.departure_time)).getText());
        }
        // A set keeps only distinct texts, so two pages that start at the same time would collapse
        // into one entry and fail; a size of 2 means each page begins at a different hour.
        assertEquals(2, firstDepartures.size());
    }

}
