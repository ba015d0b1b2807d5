/*
 * Keeps the search form's state in fields: the chosen suggestions, the outward date and an
 * optional return date. It swaps the suggestions fragment and a date picker in one container.
 * Typing in a station field loads suggestions for that field, and picking one fills it; a picked
 * date reaches the fields through DateListener. search builds an Order from that state and opens
 * the results, while two loaders feed the upcoming and past trips lists. After recreation,
 * fragments found by tag get their listeners again, and the form is filled only on a fresh start
 * or a new intent.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.feature.onboarding.OnboardingActivity;
import com.raldatra.android.feature.whats_new.WhatsNewActivity;
import com.raldatra.android.database.CursorColumns;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.model.Order;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.util.uri.SearchQuery;
import com.raldatra.android.util.uri.SearchUriParser;

import java.util.Collections;
import java.util.List;

/**
 * The home screen: the search form (departure and arrival stations picked among the suggestions, a date, a return date
 * for a return journey), and the trips (upcoming, then past; a tap opens the trip). A search URI given as data fills the
 * form.
 */
public class HomeActivity extends BaseActivity implements SuggestionsFragment.Listener {

    /**
     * Shared by every screen opened from here, so they all report home as their source.
     */
    private static final TrackingContext TRACKING = new TrackingContext(TrackingPath.of("home"));

    /** The hours the date picker offers. */
    private static final int[] PICKABLE_HOURS = {6, 8, 10, 12, 14, 16, 18, 20};

    /** The days ahead the date picker goes. */
    private static final int PICKABLE_DAYS = 180;

    private EditText departureField;

    private EditText arrivalField;

    private Button dateButton;

    private Button returnDateButton;

    /** The field the suggestions fill: 1 for the departure, 3 for the arrival. */
    private int editedKind = 1;

    private SuggestionLoader.Suggestion departure;

    private SuggestionLoader.Suggestion arrival;

    /**
     * Defaults to now. A search URI or the outward picker replaces it, and the return picker uses
     * it as its earliest date.
     */
    private DateComponents date = DateComponents.now();

    /** The return journey's date; null for a one-way search. */
    private DateComponents returnDate;

    /**
     * Created once and found again by tag after recreation, so its state survives.
     */
    private SuggestionsFragment suggestionsFragment;

    /** The trips adapters by FoldersCursorLoader kind: 0 upcoming, 1 past. */
    private final TripsAdapter[] tripsAdapters = new TripsAdapter[2];

    public static Intent createIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing home screen and removes what is above it. That
     * screen then receives the intent in onNewIntent instead of onCreate.
     */
    public static Intent createIntent(Context context, boolean clearTask) {
        Intent intent = createIntent(context);
        return clearTask ? intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP) : intent;
    }

    /**
     * This and the factories below all delegate to createIntent and add no extras, so every caller
     * opens the same screen.
     */
    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    public static Intent newIntent(Context context, boolean clearTask) {
        return createIntent(context, clearTask);
    }

    public static Intent newBackStackIntent(Context context, boolean clearTask) {
        return createIntent(context, clearTask);
    }

    public static Intent newSearchIntent(Context context) {
        return createIntent(context);
    }

    public static Intent createTripsIntent(Context context) {
        return createIntent(context);
    }

    public static Intent homeIntent(Context context) {
        return createIntent(context);
    }

    public static Intent homeIntentForOtherPnr(Context context) {
        return createIntent(context);
    }

    /** The search, in the app's navigation. */
    @Override
    protected int getNavigationItemId() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form is inflated into the base activity's content container before the fields below
        // are looked up in it.
        getLayoutInflater().inflate(R.layout.home_search_form, findViewById(R.id.content));
        departureField = findViewById(R.id.home_departure);
        arrivalField = findViewById(R.id.home_arrival);
        dateButton = findViewById(R.id.home_date);
        returnDateButton = findViewById(R.id.home_return_date);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the fragment, so it is looked
        // up by tag before a new one is added. commitNow makes the new fragment available right
        // away.
        suggestionsFragment = (SuggestionsFragment) fragmentManager.findFragmentByTag("fragment:suggestions");
        if (suggestionsFragment == null) {
            suggestionsFragment = SuggestionsFragment.newInstance(TRACKING);
            fragmentManager.beginTransaction().add(R.id.home_suggestions, suggestionsFragment, "fragment:suggestions")
                    .commitNow();
        }
        // Set on each creation, whether the fragment was found or is new, because a restored
        // fragment does not keep the old activity's listener.
        suggestionsFragment.setListener(this);
        // A date picker that was open at recreation is restored too. It gets a DateListener again,
        // with its direction recovered from its tag.
        for (boolean inward : new boolean[]{false, true}) {
            DateTimePickerFragment picker = (DateTimePickerFragment) fragmentManager.findFragmentByTag(datePickerTag(inward));
            if (picker != null) {
                picker.setListener(new DateListener(inward));
            }
        }

        departureField.addTextChangedListener(new QueryWatcher(1));
        arrivalField.addTextChangedListener(new QueryWatcher(3));
        findViewById(R.id.home_search).setOnClickListener(view -> search());
        dateButton.setOnClickListener(view -> pickDate(false));
        returnDateButton.setOnClickListener(view -> pickDate(true));
        // Shows the default date, and the return label because returnDate starts null.
        showDate();
        showTrips(0, findViewById(R.id.home_trips));
        showTrips(1, findViewById(R.id.home_past_trips));

        // Skipped on recreation, so the intent does not fill the form again and the announcement
        // is not shown a second time.
        if (savedInstanceState == null) {
            fill(getIntent());
            // Only a launcher start shows an announcement; a start with any other action skips it.
            if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                showAnnouncement();
            }
        }
    }

    /**
     * Started from the launcher: the onboarding on the first launch (it comes back here), else an unacknowledged
     * rebranding, else what's new after an update.
     */
    private void showAnnouncement() {
        AppPreferences preferences = AppPreferences.getInstance(this);
        if (!preferences.readBoolean("prefs:firstLaunchDone")) {
            // The flag is saved before the onboarding starts, so the onboarding appears on one
            // launch only, even if the user leaves it early.
            preferences.edit().putBoolean("prefs:firstLaunchDone", true).apply();
            startActivity(OnboardingActivity.newIntent(this));
            finish();
        } else if (preferences.contains("prefs:isRebrandingAcknowledged") && !preferences.readBoolean("prefs:isRebrandingAcknowledged")) {
            // Shown only when the key exists and is false, so a device without the key never sees
            // the rebranding. It is shown again on each launcher start until the flag becomes
            // true.
            startActivity(RebrandingActivity.createIntent(this));
        } else if (preferences.readBoolean("prefs:launchedFromAppUpdate")) {
            // The first launch after an update (ApplicationUpdatedReceiver): what's new, unless the user asked never again.
            preferences.edit().putBoolean("prefs:launchedFromAppUpdate", false).apply();
            // The update flag was cleared first, so this check runs on one launch only, even when
            // what's new is then skipped.
            if (!preferences.readBoolean("prefs:neverShowWhatsNew")) {
                startActivity(WhatsNewActivity.createIntent(this));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search URI in a new intent fills the form again even though the activity already
        // exists.
        fill(intent);
    }

    /** Fills the form from a search URI. */
    private void fill(Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        // With null as the default, a URI that cannot be parsed leaves the form as it is.
        SearchQuery query = new SearchUriParser(this).parseOrDefault(intent.getData(), null);
        if (query == null) {
            return;
        }
        // An absent origin keeps the current departure. The destination and the return date are
        // always taken from the query, so a URI without a return date turns the form into a
        // one-way search.
        if (query.origin != null) {
            departure = suggestionOf(query.origin);
            departureField.setText(query.origin.name);
        }
        arrival = suggestionOf(query.destination);
        arrivalField.setText(query.destination.name);
        if (query.departureDate != null) {
            date = query.departureDate;
        }
        returnDate = query.returnDate;
        showDate();
    }

    private static SuggestionLoader.Suggestion suggestionOf(Station station) {
        // Builds a suggestion from the station, so search works on a field filled from a URI
        // without a pick from the list.
        return new SuggestionLoader.Suggestion(station.id, station.info, station.name, station.slug, station.parentSlug);
    }

    private void showDate() {
        dateButton.setText(formatDate(date));
        // Without a return date the button shows the return label instead of a date.
        returnDateButton.setText(returnDate != null ? formatDate(returnDate) : getString(R.string.ui_home_return));
    }

    /** The day and hour as the app's formatters show them, e.g. "Fri, Dec 18, 10:00". */
    private String formatDate(DateComponents when) {
        return DateFormatter.formatShortWeekdayDate(this, when) + ", "
                + DateFormatter.formatHourMinuteAt(this, ZonedInstant.of(when.toMillis(), 0));
    }

    /**
     * Each direction has its own tag, so onCreate and closeDatePicker can find either picker.
     */
    private static String datePickerTag(boolean inward) {
        return inward ? "fragment:inwardDatePicker" : "fragment:outwardDatePicker";
    }

    /**
     * Shows the date and time picker in place of the suggestions: the outward date from now on, or the return date from
     * the outward date on.
     */
    private void pickDate(boolean inward) {
        // Any open picker is removed first, so at most one is in the container. The suggestions
        // are hidden, not removed, and keep their state.
        closeDatePicker();
        DateTimePickerFragment picker = DateTimePickerFragment.newInstance(PICKABLE_HOURS, TRACKING);
        picker.setInwardHint(inward);
        picker.setListener(new DateListener(inward));
        getSupportFragmentManager().beginTransaction().hide(suggestionsFragment)
                .add(R.id.home_suggestions, picker, datePickerTag(inward)).commitNow();
        // For both directions the upper bound is now plus PICKABLE_DAYS. The return picker's lower
        // bound is the outward date, so a return cannot be picked before it.
        DateComponents max = DateComponents.now();
        max.addDays(PICKABLE_DAYS);
        picker.setDateRange(inward ? date : DateComponents.now(), max);
        // The return picker opens on the chosen return date, or on the outward date when there is
        // none yet.
        picker.setSelectedDate(inward && returnDate != null ? returnDate : date);
    }

    /** Takes the date picker away, if shown, and shows the suggestions again. */
    private void closeDatePicker() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Both tags are checked because either direction might be open. commitNow makes the
        // removal visible to the add that follows in pickDate.
        for (boolean inward : new boolean[]{false, true}) {
            Fragment picker = fragmentManager.findFragmentByTag(datePickerTag(inward));
            if (picker != null) {
                fragmentManager.beginTransaction().remove(picker).show(suggestionsFragment).commitNow();
            }
        }
    }

    @Override
    public void onSuggestionSelected(SuggestionLoader.Suggestion suggestion) {
        // editedKind is set by the field last typed in, so a pick goes to that field; after a
        // departure is picked, the focus moves on to the arrival.
        if (editedKind == 1) {
            departure = suggestion;
            departureField.setText(suggestion.name);
            arrivalField.requestFocus();
        } else {
            arrival = suggestion;
            arrivalField.setText(suggestion.name);
        }
    }

    @Override
    public void onScrollStarted() {
    }

    /** Searches the trains from the departure to the arrival at the date, on the results screen. */
    private void search() {
        // Both stations must come from a suggestion or a URI; typed text alone leaves them null,
        // and the tap then does nothing.
        if (departure == null || arrival == null) {
            return;
        }
        // The return date goes to setArrivalDate and is null for a one-way search.
        Order order = new Order.Builder()
                .setDeparture(departure.id, departure.name, departure.slug, departure.parentSlug)
                .setLocation(arrival.id, arrival.name, arrival.slug, arrival.parentSlug)
                .setDepartureDate(date)
                .setArrivalDate(returnDate)
                .setPassengerIds(getAccount().requiresPassengers() ? selectedPassengerIds() : Collections.emptyList())
                .build();
        startActivity(SearchResultsActivity.createIntent(this, order, TRACKING));
    }

    /** The signed-in user's passengers ticked in the passengers list, who travel on the search. */
    private List<String> selectedPassengerIds() {
        // try-with-resources closes the cursor. The selection keeps only the rows flagged as
        // selected, and column 0 is passenger_id, the only column requested.
        try (Cursor cursor = getContentResolver().query(ProviderContract.Users.passengersUri(getAccount().getUserId()),
                new String[]{"passenger_id"}, "passenger_is_selected = 1", null, null)) {
            return CursorQuery.of(cursor).getStrings(0);
        }
    }

    /** Lists the account's trips of the kind (0 upcoming, 1 past); a tap opens the trip's details. */
    private void showTrips(int kind, ListView listView) {
        // kind serves both as the loader id and as the adapter's index, so the callbacks below
        // find their adapter through loader.getId().
        tripsAdapters[kind] = new TripsAdapter(this);
        listView.setAdapter(tripsAdapters[kind]);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Cursor row = tripsAdapters[kind].getItem(position);
            startActivity(PnrDetailsActivity.pnrDetailsFolderIntent(this, TRACKING, row.getString(9), row.getString(0), false));
        });
        // After recreation initLoader reuses the existing loader with the same id and delivers its
        // last cursor instead of creating a new loader.
        LoaderManager.getInstance(this).initLoader(kind, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // A visitor has no user of its own: its trips are all the orders kept on the device.
                return FoldersCursorLoader.createForAccount(HomeActivity.this,
                        getAccount().isVisitor() ? null : getAccount().getUserId(), id);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // The loader owns and closes the cursor. On reset, null is swapped in so the
                // adapter lets go of the cursor first.
                tripsAdapters[loader.getId()].swapCursor(data);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                tripsAdapters[loader.getId()].swapCursor(null);
            }
        });
    }

    /** The rows of FoldersCursorLoader: one a folder, its travellers and their segments in sections. */
    private static final class TripsAdapter extends TicketCursorAdapter {

        private static final CursorColumns columns = CursorColumns.builder().map(0, 24).map(1, 10).map(2, 11)
                .map(3, 12).map(4, 13).map(5, -1).map(6, 20).map(7, 1).map(8, 2).map(9, 3).map(10, 4).map(11, 5).map(12, 6)
                .map(13, 7).map(14, 8).map(15, 19).map(16, 14).map(17, 15).map(18, 16).map(19, 17).map(20, 21)
                .map(21, 22).map(22, 23).build();

        TripsAdapter(Context context) {
            super(context, columns);
        }

        @Override
        public long getCursorItemId(Cursor cursor) {
            // The id is the hash of column 0's string, so rows with equal strings share an id, and
            // different strings can collide.
            return cursor.getString(0).hashCode();
        }

        @Override
        public boolean hasSections() {
            // Without sections no header views are needed: newHeaderView returns null and
            // bindHeaderView does nothing.
            return false;
        }

        @Override
        public View newHeaderView(Context context, Cursor cursor, ViewGroup parent) {
            return null;
        }

        @Override
        public void bindHeaderView(View view, Context context, Cursor cursor) {
        }
    }

    /** The picked date and hour become the outward date, or the return date. */
    private final class DateListener implements DateTimePickerFragment.OnDateTimeSelectedListener {

        private final boolean inward;

        DateListener(boolean inward) {
            this.inward = inward;
        }

        @Override
        public void onDateSelected(int year, int month, int dayOfMonth, int hourOfDay) {
            // Starts from a DateComponents built from the outward date, then sets the picked day
            // and the hour with minute 0; picking 14 gives 14:00.
            DateComponents picked = new DateComponents(date);
            picked.setDate(year, month, dayOfMonth);
            picked.setTime(hourOfDay, 0);
            if (inward) {
                returnDate = picked;
            } else {
                date = picked;
            }
            showDate();
        }

        @Override
        public void onDismissed() {
            // Dismissing either picker removes whichever one is open and shows the suggestions
            // again.
            closeDatePicker();
        }
    }

    /** Typing in a field asks the suggestions for the stations that match it. */
    private final class QueryWatcher extends SimpleTextWatcher {

        private final int kind;

        QueryWatcher(int kind) {
            this.kind = kind;
        }

        @Override
        public void afterTextChanged(Editable text) {
            View field = kind == 1 ? departureField : arrivalField;
            // A change to a field without focus returns here, so it neither changes editedKind nor
            // loads suggestions.
            if (!field.hasFocus()) {
                return;
            }
            editedKind = kind;
            closeDatePicker();
            // The suggestions get the other field's station as context: typing the departure
            // passes the arrival, and typing the arrival passes the departure. Either may be null.
            suggestionsFragment.setSuggestionsState(kind == 1
                    ? SuggestionLoader.CandidateSet.ofFirst(null, arrival)
                    : SuggestionLoader.CandidateSet.ofMixed(departure, null));
            // The query is set before the load, so the load uses this text.
            suggestionsFragment.setQuery(text);
            suggestionsFragment.loadSuggestions();
        }
    }
}
