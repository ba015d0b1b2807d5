package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.raldatra.android.app.BaseApplication;
import com.raldatra.android.feature.from_only.FromOnlyActivity;
import com.raldatra.android.model.SessionStore;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.search.SplitSaveBottomSheet;
import com.raldatra.android.model.Order;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.widget.listitem.GroupedFolderView;
import com.raldatra.android.widget.listitem.SegmentView;
import com.raldatra.android.widget.CalendarView;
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
import org.robolectric.annotation.Config;

import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.date.ZonedInstant;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.function.BooleanSupplier;

/** Search: the home form's stations and date, searched on the results screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Before
    public void startServer() {
        startAsVisitor();
    }

    /** The screens a test opened, closed after it as the user leaves them (a results screen shares its results until then). */
    static final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    @After
    public void signOut() {
        closeScreens();
        SignedInUser.signOut();
    }

    static void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.get().finish();
            screen.pause().stop().destroy();
        }
        screens.clear();
        // Answers still on their way land in the shared results; they are let in, then dropped.
        for (int i = 0; i < 10; i++) {
            JobSteps.idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        SearchResultsFragment.clearCaches();
    }

    /** The stand-in server, named to the app's clients, and a visitor as the current account. */
    static void startAsVisitor() {
        StubServer.start();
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

    static final SuggestionLoader.Suggestion PARIS = new SuggestionLoader.Suggestion("4916", "FR", "Paris Gare de Lyon",
            "paris-gare-de-lyon", null);
    static final SuggestionLoader.Suggestion LYON = new SuggestionLoader.Suggestion("4718", "FR", "Lyon Part-Dieu",
            "lyon-part-dieu", null);

    /** The form filled as the suggestions list fills it, then searched. */
    static SearchResultsActivity searchFromHome() {
        return searchFromHome(PARIS, LYON);
    }

    static SearchResultsActivity searchFromHome(SuggestionLoader.Suggestion from, SuggestionLoader.Suggestion to) {
        return searchFromHome(from, to, home -> { });
    }

    /** The form's stations filled, its dates set as the test sets them, then searched. */
    static SearchResultsActivity searchFromHome(SuggestionLoader.Suggestion from, SuggestionLoader.Suggestion to,
                                                java.util.function.Consumer<HomeActivity> dates) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EditText departure = home.findViewById(R.id.home_departure);
        EditText arrival = home.findViewById(R.id.home_arrival);
        departure.requestFocus();
        departure.setText("Paris");
        home.onSuggestionSelected(from);
        assertTrue(arrival.hasFocus());
        arrival.setText("Lyon");
        home.onSuggestionSelected(to);
        dates.accept(home);
        tap(home.findViewById(R.id.home_search));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), started.getComponent().getClassName());
        return open(SearchResultsActivity.class, started);
    }

    @Test
    public void theHomeFormSearchShowsTheOutwardResults() {
        SearchResultsActivity results = searchFromHome();
        // The offers the server computed for the route show as rows of the outward list.
        await(() -> firstOffer(results.getWindow().getDecorView()) != null);
        assertTrue(results.getSupportFragmentManager().findFragmentByTag("fragment:outwardSearchResult").isVisible());
        // A departure's classes share its row: its first class shows a price beside the economy one.
        android.widget.TextView firstClass = firstOffer(results.getWindow().getDecorView()).findViewById(R.id.first_class_price);
        assertTrue(firstClass.isShown() && firstClass.getText().toString().contains("€"));
        // The day's header stands above the day's first row, which takes the list's whole width.
        assertEquals(0, firstOffer(results.getWindow().getDecorView()).getLeft());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aSignedInSearchTakesTheSelectedPassengers() throws java.io.IOException {
        // The sync brings the user's own passenger, selected, as the passengers list shows it ticked, and a child of two.
        com.raldatra.android.accounts.Account2 account = SignedInUser.signIn();
        String child = JobSteps.newPassenger(account);
        TripsFixture.call(account, "PUT", "passengers/" + child, "{\"passenger\":{\"birthdate\":\""
                + java.time.LocalDate.now().minusYears(2) + "\"}}");
        JobSteps.sync(account);
        // On the passengers list, from the home's navigation, the user unticks itself and ticks the child (the ticks stay
        // on the phone).
        PassengersSearchActivity list = open(PassengersSearchActivity.class, com.raldatra.android.signin.NavigationJobTest.tap(
                open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)),
                R.id.navigation_passengers));
        await(() -> JobSteps.showsText(list, "Zoe"));
        for (String name : new String[]{"Ana", "Zoe"}) {
            View box = ((View) JobSteps.first(list.getWindow().getDecorView(), v -> v.getId() == R.id.text
                    && ((TextView) v).getText().toString().contains(name)).getParent().getParent()).findViewById(R.id.check_box);
            tap(box);
            JobSteps.idle();
        }
        SearchResultsActivity results = searchFromHome();
        await(() -> firstOffer(results.getWindow().getDecorView()) != null);
        assertEquals(1, results.getIntent().<Order>getParcelableExtra(
                "com.raldatra.android.extra.SEARCH_PARAMS").passengerIds.size());
        // The search names the child, who travels free under four.
        assertTrue(firstPrice(results).endsWith(com.raldatra.android.text.format.CurrencyFormatter.formatCurrencySpanned(
                results, 0, "EUR").toString()));
        // The results left (their screen's end drops them), the user ticks itself again and travels with the child: the
        // detail names both beside their fare, and can be booked.
        results.finish();
        screens.remove(screens.size() - 1).pause().stop().destroy();
        tap(((View) JobSteps.first(list.getWindow().getDecorView(), v -> v.getId() == R.id.text
                && ((TextView) v).getText().toString().contains("Ana")).getParent().getParent()).findViewById(R.id.check_box));
        JobSteps.idle();
        SearchResultsActivity both = searchFromHome();
        openFirstOffer(both);
        View travellers = both.findViewById(R.id.traveller_name);
        assertTrue(travellers.isShown() && travellers.getWidth() > 0 && JobSteps.showsText(travellers, "Ana and Zoe"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theFormsReturnDateListsTheReturnJourneysThenBooksTheRoundTrip() {
        // Out in three days at ten, back two days later at six in the evening, each picked on the form's date picker.
        java.time.LocalDate outward = java.time.LocalDate.now().plusDays(3);
        SearchResultsActivity results = searchFromHome(PARIS, LYON, home -> {
            pickDate(home, R.id.home_date, "fragment:outwardDatePicker", outward, 10);
            pickDate(home, R.id.home_return_date, "fragment:inwardDatePicker", outward.plusDays(2), 18);
        });
        Order order = results.getIntent().getParcelableExtra("com.raldatra.android.extra.SEARCH_PARAMS");
        assertEquals(outward + "T10:00 " + outward.plusDays(2) + "T18:00",
                order.departureDate.format().substring(0, 16) + " " + order.arrivalDate.format().substring(0, 16));
        bookFirstOffer(results);
        // The outward chosen, the return leg replaces it and lists the journeys back.
        await(() -> results.getSupportFragmentManager().findFragmentByTag("fragment:inwardSearchResult") != null
                && firstOffer(results.getWindow().getDecorView()) != null);
        assertTrue(results.getSupportFragmentManager().findFragmentByTag("fragment:outwardSearchResult") == null);
        // The journeys back start at the picked hour.
        assertTrue(firstDeparture(results).startsWith("18:"));
        // The return chosen too, the booking details are asked for the round trip.
        bookFirstOffer(results);
        await(() -> results.findViewById(R.id.booking_detail_content) != null
                && results.findViewById(R.id.booking_detail_content).isShown());
        assertTrue(results.getSupportActionBar().getTitle().toString().contains(
                String.valueOf(com.raldatra.android.text.style.IconTypefaceSpan.IconCode.LEFT_RIGHT_ARROW.codePoint)));
    }

    /**
     * Opens the form's date picker from its button, taps the day on its calendar (scrolled on to the day's month), then
     * the hour among its hours, on screen below the calendar; the button shows the day and hour.
     */
    static void pickDate(HomeActivity home, int button, String picker, java.time.LocalDate day, int hourOfDay) {
        tap(home.findViewById(button));
        JobSteps.idle();
        View shown = home.getSupportFragmentManager().findFragmentByTag(picker).getView();
        android.widget.ListView months = shown.findViewById(R.id.list_view);
        DateComponents date = DateComponents.ofDate(day.getYear(), day.getMonthValue(), 1);
        String first = DateFormatter.formatFullDate(home, date);
        View month;
        // A month's days take their places as the calendar draws them.
        while ((month = JobSteps.first(draw(shown), v -> v instanceof CalendarView.MonthView && first.equals(
                v.getAccessibilityNodeProvider().createAccessibilityNodeInfo(0).getContentDescription()))) == null) {
            months.scrollListBy(months.getHeight());
        }
        month.getAccessibilityNodeProvider().performAction(day.getDayOfMonth() - 1, AccessibilityNodeInfo.ACTION_CLICK, null);
        date.setDateTime(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), hourOfDay, 0);
        View hour = JobSteps.first(shown, v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals(DateFormatter.formatHour(home, date)));
        assertTrue(hour.getGlobalVisibleRect(new android.graphics.Rect()));
        tap((View) hour.getParent());
        assertEquals(DateFormatter.formatShortWeekdayDate(home, date) + ", " + hourOfDay + ":00",
                ((TextView) home.findViewById(button)).getText().toString());
    }

    static View draw(View view) {
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        return view;
    }

    @Test
    public void theRowsAboveAndBelowTheResultsLoadLaterAndEarlierJourneys() {
        SearchResultsActivity results = open(SearchResultsActivity.class, resultsLink());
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
        tap(results.findViewById(R.id.filters_header));
        androidx.recyclerview.widget.RecyclerView filters = results.findViewById(R.id.search_result_filters);
        JobSteps.idle();
        // The filters slide open under their header, frame by frame.
        await(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return draw(results.getWindow().getDecorView()) != null
                    && filters.getTop() == results.findViewById(R.id.filters_header).getBottom();
        });
        // The third filter: flexible fares, dearer than the non-flexible ones the results start at.
        tap(filters.findViewHolderForAdapterPosition(2).itemView);
        await(() -> !cheapest.equals(firstPrice(results)));
    }

    static String firstPrice(SearchResultsActivity results) {
        return ((android.widget.TextView) firstOffer(results.getWindow().getDecorView()).findViewById(R.id.economy_class_price))
                .getText().toString();
    }

    @Test
    public void theLiveDeparturesRowOfTheFormListsTheStationsDepartures() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Typing the arrival offers the departure's live departures first; they list the station's departures, as the
        // realtime server gives them.
        openLiveDepartures(home, "Paris Gare", "Paris Gare de Lyon", "L");
        // On a phone set to Turkish, a station whose operator has an i in its name (trenitalia) lists them too.
        java.util.Locale locale = java.util.Locale.getDefault();
        try {
            java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
            openLiveDepartures(home, "Milano", "Milano Centrale", "R");
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    /** Picks the station from the departure field's suggestions, then its live departures row; they list trains. */
    private static void openLiveDepartures(HomeActivity home, String typed, String station, String arrivalTyped) {
        EditText departure = home.findViewById(R.id.home_departure);
        android.widget.ListView suggestions = home.findViewById(R.id.home_suggestions).findViewById(android.R.id.list);
        departure.requestFocus();
        departure.setText(typed);
        await(() -> rowShowing(suggestions, station) >= 0);
        clickRow(suggestions, station);
        ((EditText) home.findViewById(R.id.home_arrival)).setText(arrivalTyped);
        await(() -> rowShowing(suggestions, "Live departures from " + station) >= 0);
        clickRow(suggestions, "Live departures from " + station);
        FromOnlyActivity departures = open(FromOnlyActivity.class, shadowOf(home).getNextStartedActivity());
        androidx.recyclerview.widget.RecyclerView list = departures.findViewById(R.id.recycler_view);
        await(() -> list.isShown() && list.getAdapter().getItemCount() > 0);
        assertTrue(JobSteps.showsText(departures, "Train to"));
    }

    @Test
    public void todaysResultsShowATrainsDelayFromTheRealtimeServer() {
        // The realtime server delays one train run in four and cancels one in seventeen, by the hash of the run.
        // A line's train number is its base plus twice the hour; its trains leave at the line's minute. Searched
        // from this hour or the next (its first train 20 to 165 minutes ahead, within the app's three-hour
        // realtime window), the first line whose first train runs late:
        String[] ids = {"4916", "4924", "4718", "4790", "5975"};
        String[] slugs = {"paris-gare-de-lyon", "paris-nord", "lyon-part-dieu", "marseille-saint-charles", "lille-europe"};
        for (int i = 0; i < 50; i++) {
            String line = ids[i % 25 / 5] + ids[i % 5];
            ZonedDateTime departure = ZonedDateTime.now(ZoneId.of("Europe/Paris")).plusMinutes(80 + 60 * (i / 25))
                    .truncatedTo(ChronoUnit.HOURS).plusMinutes(Math.floorMod(line.hashCode(), 6) * 5);
            int run = Math.abs(("sncf_" + (6000 + Math.floorMod(line.hashCode(), 900) + departure.getHour() * 2) + "_"
                    + ids[i % 25 / 5] + "_" + ids[i % 5] + "_" + departure.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"))).hashCode());
            if (i % 25 / 5 != i % 5 && run % 4 == 0 && run % 17 != 0) {
                SearchResultsActivity results = open(SearchResultsActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                        "https://fr.railbooking.example/results/" + slugs[i % 25 / 5] + "/" + slugs[i % 5] + "/"
                                + departure.format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HH:00")))));
                await(() -> firstOffer(results.getWindow().getDecorView()) != null
                        && firstOffer(results.getWindow().getDecorView()).findViewById(R.id.departure_real_time).isShown());
                // The first row, that train, shows its departure as the server expects it: 5 to 25 minutes late.
                assertEquals(DateFormatter.formatHourMinuteAt(results, ZonedInstant.of(departure.plusMinutes(5 * (run % 5 + 1))
                        .toInstant().toEpochMilli(), departure.getOffset().getTotalSeconds() * 1000)), ((android.widget.TextView)
                        firstOffer(results.getWindow().getDecorView()).findViewById(R.id.departure_real_time)).getText().toString());
                return;
            }
        }
        throw new AssertionError("none of the lines' first trains runs late");
    }

    @Test
    public void aSplitSaveRowExplainsTheSplitOnATap() {
        // Paris - Marseille costs less as two tickets split at Lyon Part-Dieu, where the train calls.
        SearchResultsActivity results = open(SearchResultsActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "https://fr.railbooking.example/results/paris-gare-de-lyon/marseille-saint-charles/" + java.time.LocalDate.now().plusDays(3))));
        await(() -> firstOffer(results.getWindow().getDecorView()) != null
                && firstOffer(results.getWindow().getDecorView()).findViewById(R.id.split_save_view).isShown());
        tap(firstOffer(results.getWindow().getDecorView()).findViewById(R.id.split_save_view));
        JobSteps.idle();
        assertTrue(results.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SplitSaveBottomSheet
                && ((SplitSaveBottomSheet) f).getDialog().isShowing()));
    }

    /** Taps the row of the list that shows the text. */
    static void clickRow(android.widget.ListView list, String text) {
        int position = rowShowing(list, text);
        assertTrue(position >= 0 && list.getAdapter().isEnabled(position));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The position of the list's row that shows the text, or -1. */
    static int rowShowing(android.widget.ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (JobSteps.holdsText(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** A results link from Paris to Lyon in three days. */
    static Intent resultsLink() {
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://fr.railbooking.example/results/"
                + "paris-gare-de-lyon/lyon-part-dieu/" + java.time.LocalDate.now().plusDays(3)));
    }

    static String firstDeparture(SearchResultsActivity results) {
        return ((android.widget.TextView) firstOffer(results.getWindow().getDecorView()).findViewById(R.id.departure_time))
                .getText().toString();
    }

    static GroupedFolderView firstOffer(View view) {
        return JobSteps.firstOf(view, GroupedFolderView.class);
    }

    /** The first offer of the list, opened and booked from its detail. */
    static void bookFirstOffer(SearchResultsActivity results) {
        openFirstOffer(results);
        tap(results.findViewById(R.id.book_btn));
    }

    /** The first offer of the list, its detail opened from its row, with Book enabled. */
    static void openFirstOffer(SearchResultsActivity results) {
        await(() -> firstOffer(results.getWindow().getDecorView()) != null);
        tapRow(firstOffer(results.getWindow().getDecorView()));
        // The row names no class: the detail takes one, so its Book button can be tapped.
        await(() -> results.findViewById(R.id.book_btn) != null && results.findViewById(R.id.book_btn).isShown()
                && results.findViewById(R.id.book_btn).isEnabled());
    }

    /** Taps the offer's row, as the user taps it (its prices are no buttons of their own). */
    static void tapRow(GroupedFolderView offer) {
        tap(offer.findViewById(R.id.content_wrapper));
    }

    /** Taps the view as the user can: shown, clickable, enabled and laid out with a size. */
    public static void tap(View view) {
        assertTrue(view.isShown() && view.isClickable() && view.isEnabled() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aVisitorsChosenOfferAsksTheBookingDetails() {
        SearchResultsActivity results = searchFromHome();
        openFirstOffer(results);
        // The detail shows the journey: the segment's day, times and stations, each laid out with a width.
        await(() -> JobSteps.firstOf(results.getWindow().getDecorView(), SegmentView.class) != null);
        SegmentView segment = JobSteps.firstOf(results.getWindow().getDecorView(), SegmentView.class);
        for (int id : new int[]{R.id.day, R.id.departure_time, R.id.departure_station, R.id.arrival_time, R.id.arrival_station}) {
            assertTrue(segment.findViewById(id).isShown() && segment.findViewById(id).getWidth() > 0);
        }
        assertTrue(JobSteps.showsText(segment, "Paris Gare de Lyon") && JobSteps.showsText(segment, "Lyon Part-Dieu"));
        tap(results.findViewById(R.id.book_btn));
        // A visitor gives the traveller's names and birth date, then the booker's e-mail, before the booking.
        await(() -> results.findViewById(R.id.booking_detail_content) != null
                && results.findViewById(R.id.booking_detail_content).isShown());
        assertTrue(results.getSupportFragmentManager().findFragmentByTag("fragment:bookingDetails").isVisible());
    }

    @Test
    public void backOnAResultsDetailShowsTheResultsAgain() {
        SearchResultsActivity results = searchFromHome();
        // The window takes focus once shown, as on a device.
        screens.get(screens.size() - 1).windowFocusChanged(true);
        openFirstOffer(results);
        results.onBackPressed();
        JobSteps.idle();
        assertTrue(!results.isFinishing() && firstOffer(results.getWindow().getDecorView()) != null);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aSearchOfNextMonthTellsAnalyticsTheDaysToTheDeparture() {
        // The first of next month at eight in the evening; later journeys would leave the next day, so the server has
        // none, and the null-search hit counts the days to the departure (cd44).
        java.time.LocalDate day = java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusMonths(1).withDayOfMonth(1);
        SearchResultsActivity results = searchFromHome(PARIS, LYON,
                home -> pickDate(home, R.id.home_date, "fragment:outwardDatePicker", day, 20));
        screens.get(screens.size() - 1).windowFocusChanged(true);
        await(() -> firstOffer(results.getWindow().getDecorView()) != null);
        android.widget.ListView list = results.findViewById(android.R.id.list);
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, list.getItemIdAtPosition(last));
        await(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("GAv4").stream().anyMatch(hit -> hit.msg.contains("&el=null")));
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("GAv4").stream().anyMatch(hit -> hit.msg.contains("&el=null")
                && hit.msg.contains("&cd44=" + ChronoUnit.DAYS.between(java.time.LocalDate.now(java.time.ZoneOffset.UTC), day) + ",")));
    }
}
