package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.model.Order;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.util.uri.SearchQuery;
import com.raldatra.android.util.uri.SearchUriParser;

import java.util.Collections;

/**
 * The home screen: the search form (departure and arrival stations picked among the suggestions, a date), and the
 * trips. A search URI given as data fills the form.
 */
public class HomeActivity extends BaseActivity implements SuggestionsFragment.Listener {

    private static final TrackingContext TRACKING = new TrackingContext(TrackingPath.of("home"));

    private EditText departureField;

    private EditText arrivalField;

    private Button dateButton;

    /** The field the suggestions fill: 1 for the departure, 3 for the arrival. */
    private int editedKind = 1;

    private SuggestionLoader.Suggestion departure;

    private SuggestionLoader.Suggestion arrival;

    private DateComponents date = DateComponents.now();

    private SuggestionsFragment suggestionsFragment;

    public static Intent createIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    public static Intent createIntent(Context context, boolean clearTask) {
        Intent intent = createIntent(context);
        return clearTask ? intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP) : intent;
    }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.home_search_form, findViewById(R.id.content));
        departureField = findViewById(R.id.home_departure);
        arrivalField = findViewById(R.id.home_arrival);
        dateButton = findViewById(R.id.home_date);

        FragmentManager fragmentManager = getSupportFragmentManager();
        suggestionsFragment = (SuggestionsFragment) fragmentManager.findFragmentByTag("fragment:suggestions");
        if (suggestionsFragment == null) {
            suggestionsFragment = SuggestionsFragment.newInstance(TRACKING);
            fragmentManager.beginTransaction().add(R.id.home_suggestions, suggestionsFragment, "fragment:suggestions")
                    .commitNow();
        }
        suggestionsFragment.setListener(this);

        departureField.addTextChangedListener(new QueryWatcher(1));
        arrivalField.addTextChangedListener(new QueryWatcher(3));
        findViewById(R.id.home_search).setOnClickListener(view -> search());
        showDate();

        if (savedInstanceState == null) {
            fill(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fill(intent);
    }

    /** Fills the form from a search URI. */
    private void fill(Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        SearchQuery query = new SearchUriParser(this).parseOrDefault(intent.getData(), null);
        if (query == null) {
            return;
        }
        if (query.origin != null) {
            departure = suggestionOf(query.origin);
            departureField.setText(query.origin.name);
        }
        arrival = suggestionOf(query.destination);
        arrivalField.setText(query.destination.name);
        if (query.departureDate != null) {
            date = query.departureDate;
            showDate();
        }
    }

    private static SuggestionLoader.Suggestion suggestionOf(Station station) {
        return new SuggestionLoader.Suggestion(station.id, station.info, station.name, station.slug, station.parentSlug);
    }

    private void showDate() {
        dateButton.setText(date.format2());
    }

    @Override
    public void onSuggestionSelected(SuggestionLoader.Suggestion suggestion) {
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
        if (departure == null || arrival == null) {
            return;
        }
        Order order = new Order.Builder()
                .setDeparture(departure.id, departure.name, departure.slug, departure.parentSlug)
                .setLocation(arrival.id, arrival.name, arrival.slug, arrival.parentSlug)
                .setDepartureDate(date)
                .setPassengerIds(Collections.emptyList())
                .build();
        startActivity(SearchResultsActivity.createIntent(this, order, TRACKING));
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
            if (!field.hasFocus()) {
                return;
            }
            editedKind = kind;
            suggestionsFragment.setSuggestionsState(kind == 1
                    ? SuggestionLoader.CandidateSet.ofFirst(null, arrival)
                    : SuggestionLoader.CandidateSet.ofSecond(departure, null));
            suggestionsFragment.setQuery(text);
        }
    }
}
