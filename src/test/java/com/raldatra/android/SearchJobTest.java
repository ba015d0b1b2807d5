package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raldatra.android.app.BaseApplication;
import com.raldatra.android.http.ApiBaseUrlInterceptor;
import com.raldatra.android.model.SessionStore;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.model.Order;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.widget.listitem.GroupedFolderView;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.widget.FloatingHintAutoCompleteTextView;
import com.raldatra.android.widget.FloatingHintDateButton;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.FloatingHintListPopupWindow;
import com.raldatra.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Search: the home form's stations and date, searched on the results screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Before
    public void startServer() {
        startAsVisitor();
    }

    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    /** The stand-in server, named to the app's clients, and a visitor as the current account. */
    static void startAsVisitor() {
        StubServer.start();
        // The app's interceptor read the environment when the application started; the server is named now.
        ApiBaseUrlInterceptor.getInstance(RuntimeEnvironment.getApplication()).loadConfig();
        // The accounts module and the visitor's store outlive one test: an account an earlier test signed in
        // would stay current, and its visitor data would stay in the store.
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.onAccountRemoved(null);
        SessionStore.getInstance().clear();
    }

    /** Runs the main looper until the condition holds (the server answers on its own threads). */
    static void await(BooleanSupplier condition) {
        TripsFixture.waitFor("the screen", condition);
    }

    /** The form filled as the suggestions list fills it, then searched. */
    static SearchResultsActivity searchFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EditText departure = home.findViewById(R.id.home_departure);
        EditText arrival = home.findViewById(R.id.home_arrival);
        departure.requestFocus();
        departure.setText("Paris");
        home.onSuggestionSelected(new SuggestionLoader.Suggestion("4916", "FR", "Paris Gare de Lyon", "paris-gare-de-lyon", null));
        assertTrue(arrival.hasFocus());
        arrival.setText("Lyon");
        home.onSuggestionSelected(new SuggestionLoader.Suggestion("4718", "FR", "Lyon Part-Dieu", "lyon-part-dieu", null));
        home.findViewById(R.id.home_search).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<SearchResultsActivity> results = Robolectric.buildActivity(SearchResultsActivity.class, started).setup();
        return results.get();
    }

    @Test
    public void theHomeFormSearchShowsTheOutwardResults() {
        SearchResultsActivity results = searchFromHome();
        // The offers the server computed for the route show as rows of the outward list.
        await(() -> firstOffer(results.getWindow().getDecorView()) != null);
        assertTrue(results.getSupportFragmentManager().findFragmentByTag("fragment:outwardSearchResult").isVisible());
    }

    @Test
    public void aSignedInSearchTakesTheSelectedPassengers() {
        // The sync brings the user's own passenger, selected, as the passengers list shows it ticked.
        JobSteps.sync(SignedInUser.signIn());
        SearchResultsActivity results = searchFromHome();
        await(() -> firstOffer(results.getWindow().getDecorView()) != null);
        assertEquals(1, results.getIntent().<Order>getParcelableExtra(
                "com.raldatra.android.extra.SEARCH_PARAMS").passengerIds.size());
    }

    @Test
    public void aReturnLinksChosenOutwardShowsTheReturnJourneys() {
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, resultsLink(true)).setup().get();
        bookFirstOffer(results);
        // The outward chosen, the return leg replaces it and lists the journeys back.
        await(() -> results.getSupportFragmentManager().findFragmentByTag("fragment:inwardSearchResult") != null
                && firstOffer(results.getWindow().getDecorView()) != null);
        assertTrue(results.getSupportFragmentManager().findFragmentByTag("fragment:outwardSearchResult") == null);
    }

    @Test
    public void theRowsAboveAndBelowTheResultsLoadLaterAndEarlierJourneys() {
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, resultsLink(false)).setup().get();
        await(() -> firstOffer(results.getWindow().getDecorView()) != null);
        String first = firstDeparture(results);
        android.widget.ListView list = results.findViewById(android.R.id.list);
        // The last row asks the later departures, then the first row the earlier ones again.
        for (int position : new int[]{list.getAdapter().getCount() - 1, 0}) {
            String shown = firstDeparture(results);
            assertTrue(list.getAdapter().isEnabled(position));
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
            await(() -> firstOffer(results.getWindow().getDecorView()) != null && !shown.equals(firstDeparture(results)));
        }
        assertEquals(first, firstDeparture(results));
    }

    @Test
    public void aFlexibleFareFilterShowsTheFlexibleFares() {
        SearchResultsActivity results = searchFromHome();
        await(() -> firstOffer(results.getWindow().getDecorView()) != null);
        String cheapest = firstPrice(results);
        results.findViewById(R.id.filters_header).performClick();
        androidx.recyclerview.widget.RecyclerView filters = results.findViewById(R.id.search_result_filters);
        JobSteps.idle();
        // The third filter: flexible fares, dearer than the non-flexible ones the results start at.
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> !cheapest.equals(firstPrice(results)));
    }

    @Test
    public void aRouteRunByTrainAndCoachListsTheCoachesOnTheirOwnTab() {
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(3);
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("https://fr.railbooking.example/results/bordeaux-saint-jean/marseille-saint-charles/" + day)))
                .setup().get();
        com.raldatra.android.widget.TabBarView tabs = results.findViewById(R.id.tab_bar_view);
        await(() -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        androidx.viewpager.widget.ViewPager pager = results.findViewById(R.id.view_pager);
        await(() -> pager.getCurrentItem() == 1 && firstOffer(pager.getChildAt(1)) != null);
        // One page lists the trains, the other the coaches, which leave at other times.
        java.util.Set<CharSequence> firstDepartures = new java.util.HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            firstDepartures.add(((android.widget.TextView) firstOffer(pager.getChildAt(i)).findViewById(R.id.departure_time)).getText());
        }
        assertEquals(2, firstDepartures.size());
    }

    static String firstPrice(SearchResultsActivity results) {
        return ((android.widget.TextView) firstOffer(results.getWindow().getDecorView()).findViewById(R.id.economy_class_price))
                .getText().toString();
    }

    /** A results link from Paris to Lyon in three days, and back two days later when asked. */
    static Intent resultsLink(boolean withReturn) {
        java.time.LocalDate outward = java.time.LocalDate.now().plusDays(3);
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://fr.railbooking.example/results/"
                + "paris-gare-de-lyon/lyon-part-dieu/" + outward + (withReturn ? "/" + outward.plusDays(2) : "")));
    }

    static String firstDeparture(SearchResultsActivity results) {
        return ((android.widget.TextView) firstOffer(results.getWindow().getDecorView()).findViewById(R.id.departure_time))
                .getText().toString();
    }

    static GroupedFolderView firstOffer(View view) {
        if (view instanceof GroupedFolderView && view.isShown()) {
            return (GroupedFolderView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GroupedFolderView found = firstOffer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first offer of the list, opened and booked from its detail. */
    static void bookFirstOffer(SearchResultsActivity results) {
        await(() -> firstOffer(results.getWindow().getDecorView()) != null);
        // The offer's economy price, as the user taps it.
        firstOffer(results.getWindow().getDecorView()).findViewById(R.id.economy_class_price).performClick();
        await(() -> results.findViewById(R.id.book_btn) != null && results.findViewById(R.id.book_btn).isShown());
        results.findViewById(R.id.book_btn).performClick();
    }

    @Test
    public void aVisitorsChosenOfferAsksTheBookingDetails() {
        SearchResultsActivity results = searchFromHome();
        bookFirstOffer(results);
        // A visitor gives the traveller's names and birth date, then the booker's e-mail, before the booking.
        await(() -> results.findViewById(R.id.booking_detail_content) != null
                && results.findViewById(R.id.booking_detail_content).isShown());
        assertTrue(results.getSupportFragmentManager().findFragmentByTag("fragment:bookingDetails").isVisible());
    }
}
