/*
 * Shows station suggestions for a search as one list with three sections: a "from only"
 * live-departures row, a find-nearest-station row and the loaded suggestions. The host sets the
 * candidate set with setSuggestionsState and the text with setQuery, then calls loadSuggestions.
 * That restarts an anonymous or account-scoped loader with the query, last known location and
 * candidate set, and each result goes to suggestionsAdapter before updateList decides what the
 * list shows. A GoogleApiClient connected between onStart and onStop supplies the location, and
 * its callbacks reload suggestions. Clicks go to the Listener, to FromOnlyActivity or to a
 * location permission request.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.raldatra.android.SuggestionLoader.CandidateSet;
import com.raldatra.android.SuggestionLoader.Suggestion;
import com.raldatra.android.SuggestionLoader.SuggestionRequest;
import com.raldatra.android.SuggestionLoader.SuggestionResult;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.ActivityUtils;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.feature.from_only.FromOnlyActivity;
import com.raldatra.android.graphics.drawable.InsetColorDrawable;
import com.raldatra.android.text.HtmlUtils;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.SubstringHighlighter;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.PermissionUtils;
import com.raldatra.android.util.PlayServicesUtils;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.EmptyCursorAdapter;
import com.raldatra.android.widget.ListView;
import com.raldatra.android.widget.SectionAdapter;
import com.raldatra.android.widget.SectionAdapter2;
import com.raldatra.android.widget.SectionHeaderView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SuggestionsFragment extends BaseFragment2 {

    /**
     * Maps CandidateSet.kind 1, 2 and 3 to the tracking segment used by getTrackingScreen; any
     * other kind has no entry and falls back to the base tracking screen.
     */
    private static final Map<Integer, String> headerTitles;

    static {
        final Map<Integer, String> map = new ArrayMap<Integer, String>();
        map.put(1, "departure");
        map.put(2, "via");
        map.put(3, "arrival");

        headerTitles = Collections.unmodifiableMap(map);
    }

    private SuggestionsAdapter suggestionsAdapter;
    private FindNearestAdapter findNearestAdapter;
    private FromOnlyAdapter fromOnlyAdapter;
    private EmptyAdapter emptyAdapter;
    private TextView footerView;
    /**
     * Combines the three section adapters into the list's single adapter; the child-enabled flags
     * show or hide the from-only and find-nearest rows.
     */
    private SectionAdapter adapter;
    /**
     * Set in onViewCreated and cleared in onDestroyView, so code that runs outside the view's
     * lifetime checks for null or for getView() first.
     */
    private ListView listView;

    private AppPreferences preferences;
    private GoogleApiClient googleApiClient;
    /**
     * Last known fix from the fused location API; null before the first connection, after a
     * suspension, or when none is cached. It goes into every suggestion request.
     */
    private Location location;

    /**
     * Candidate set supplied by the host: its kind chooses footer text, tracking header and
     * whether the live-departures row appears, and its first entry is passed to FromOnlyActivity.
     */
    private CandidateSet state;
    /**
     * Read only when loadSuggestions builds loader arguments, so changing it alone does not reload
     * anything.
     */
    private String query;

    private Listener listener;

    /**
     * Gates showFromOnlyItem and showLiveDeparturesItem; starts true, survives instance state and
     * can be switched off by the FromOnlyActivity result.
     */
    private boolean showAllDestinations = true;
    private TrackingContext sourceTracking;

    /**
     * Each change in location availability triggers a reload, so results are requested again with
     * or without a location.
     */
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnectionSuspended(int i) {
            // Clearing the fix on suspension keeps the next request from carrying a stale
            // location.
            location = null;
            loadSuggestions();
        }

        @Override
        public void onConnected(Bundle bundle) {
            // getLastLocation can return null when no fix is cached; the request is then built
            // without a location.
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            loadSuggestions();
        }
    };

    /**
     * Failures go to a static handler that does nothing, so no reload follows and location keeps
     * its earlier value.
     */
    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener =
            connectionResult -> onConnectionFailed(connectionResult);

    /**
     * Loader callbacks for anonymous users: the request is built from the query argument plus the
     * location and state held at creation time, and loaded by OrderedItemLoader.
     */
    private final LoaderManager.LoaderCallbacks<SuggestionResult> suggestionsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<SuggestionResult>() {
                @Override
                public Loader<SuggestionResult> onCreateLoader(int id, Bundle args) {
                    // Stays null for any id other than LOADER_SUGGESTIONS.
                    Loader<SuggestionResult> loader = null;

                    switch (id) {
                        case LOADER_SUGGESTIONS:
                            final SuggestionRequest request = SuggestionRequest.builder()
                                    .query(args != null ? args.getString(ARG_QUERY) : null)
                                    .location(location)
                                    .candidates(state)
                                    .build();
                            loader = new OrderedItemLoader(getActivity(), request);
                            break;
                    }
                    return loader;
                }

                @Override
                public void onLoaderReset(Loader<SuggestionResult> loader) {
                    switch (loader.getId()) {
                        case LOADER_SUGGESTIONS:
                            // Clearing items to null makes updateList detach every adapter instead
                            // of showing the empty-results row.
                            suggestionsAdapter.updateSuggestions(null, null);
                            updateList();
                            break;
                    }
                }

                @Override
                public void onLoadFinished(Loader<SuggestionResult> loader, SuggestionResult data) {
                    switch (loader.getId()) {
                        case LOADER_SUGGESTIONS:
                            // Storing data.query rather than the field keeps the highlighting in
                            // line with the query these results were produced for, even if
                            // setQuery has run since.
                            suggestionsAdapter.updateSuggestions(data.suggestions, data.query);
                            updateList();
                            break;
                    }
                }
            };

    /**
     * Signed-in variant: the base class takes the account from the host activity, and
     * createAccountLoader builds the same request but loads it through SuggestionCursorLoader
     * scoped to the account's user id.
     */
    private final LoaderManager.LoaderCallbacks<SuggestionResult> accountSuggestionsLoaderCallbacks =
            new AccountLoaderCallbacks<SuggestionResult>() {

                @Override
                public Account2 getAccount() {
                    // Account comes from getCaptainActivity(); loadSuggestions uses these
                    // callbacks only for authenticated accounts.
                    return getCaptainActivity().getAccount();
                }

                @Override
                public void onLoaderReset(Loader<SuggestionResult> loader) {
                    // Base handling runs before the adapter is cleared, matching the order in
                    // onLoadFinished.
                    super.onLoaderReset(loader);
                    switch (loader.getId()) {
                        case LOADER_SUGGESTIONS:
                            suggestionsAdapter.updateSuggestions(null, null);
                            updateList();
                            break;
                    }
                }

                @Override
                public Loader<SuggestionResult> createAccountLoader(int id, Bundle args, Account2 account) {
                    Loader<SuggestionResult> loader = null;

                    switch (id) {
                        case LOADER_SUGGESTIONS:
                            final SuggestionRequest request = SuggestionRequest.builder()
                                    .query(args != null ? args.getString(ARG_QUERY) : null)
                                    .location(location)
                                    .candidates(state)
                                    .build();

                            loader = new SuggestionCursorLoader(getActivity(), request, account.getUserId());
                            break;
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<SuggestionResult> loader, SuggestionResult data) {
                    super.onLoadFinished(loader, data);
                    switch (loader.getId()) {
                        case LOADER_SUGGESTIONS:
                            suggestionsAdapter.updateSuggestions(data.suggestions, data.query);
                            updateList();
                            break;
                    }
                }
            };

    /**
     * findChildAt maps the flat list position to a section item, and the section's adapter decides
     * the action.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final SectionAdapter.SectionItem item = adapter.findChildAt(position);
            final Intent i;
            if (item.adapter == fromOnlyAdapter) {
                // FromOnlyActivity opens only when the first candidate has both a non-empty id and
                // name; its result comes back with request code 1 in onActivityResult.
                if (!TextUtils.isEmpty(state.first.id) && !TextUtils.isEmpty(state.first.name)) {
                    i = FromOnlyActivity.newIntent(getContext(), state.first.id, state.first.name, sourceTracking);
                    startActivityForResult(i, 1);
                }
            } else if (item.adapter == findNearestAdapter) {
                requestLocationPermission();
            } else if (item.adapter == suggestionsAdapter) {
                if (listener != null && suggestionsAdapter.getCount() > 0) {
                    // With at least one header view present the position is moved down by one
                    // before lookup, e.g. item.position 3 reads getItem(2); with no header it
                    // reads getItem(3).
                    int suggestionPosition = listView.getHeaderViewsCount() >= 1 ? item.position - 1 : item.position;
                    listener.onSuggestionSelected(suggestionsAdapter.getItem(suggestionPosition));
                }
            }
        }
    };

    private final AbsListView.OnScrollListener scrollListener = new ListView.ScrollStateListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires on each change into touch scrolling or flinging, never on the return to idle.
            if (listener != null && scrollState != SCROLL_STATE_IDLE) {
                listener.onScrollStarted();
            }
        }
    };

    private final View.OnClickListener nonSellableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openWebsite(view);
        }
    };

    private void openWebsite(View view) {
        // Opens a fixed web address through ACTION_VIEW; the clicked view is passed but not read.
        ActivityUtils.launchActivityForResult(getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.rail-tickets.example")));
    }

    /**
     * Creates a new instance of SuggestionsFragment with the given configuration.
     */
    public static SuggestionsFragment newInstance(TrackingContext sourceTracking) {
        SuggestionsFragment f = new SuggestionsFragment();
        // The tracking context travels in the arguments so it survives re-creation; onCreate reads
        // it back.
        Bundle args = new Bundle();
        args.putParcelable(ARG_SOURCE_TRACKING, sourceTracking);
        f.setArguments(args);
        return f;
    }

    private void requestLocationPermission() {
        // Below Marshmallow nothing happens. From Marshmallow on, the flag is saved before asking
        // so shouldRequestLocationPermission can tell a first request from a repeated one.
        if (BuildVersion.isAtLeastMarshmallow()) {
            preferences.edit()
                    .putBoolean("prefs:locationPermissionRequested", true)
                    .apply();
            requestPermissions(PermissionUtils.LOCATION_PERMISSIONS, REQUEST_PERMISSION_LOCATION);
        }
    }

    /**
     * Decides whether the find-nearest row is shown. It is false without Play services, when
     * location is not permitted by PermissionUtils, or when it is already granted. On Marshmallow
     * and later it is true if no request was made yet or any location permission wants a
     * rationale.
     */
    private boolean shouldRequestLocationPermission() {
        final Context context = getContext();

        if (!PlayServicesUtils.isGooglePlayServicesAvailable(context)) {
            return false;
        }

        if (!PermissionUtils.isLocationPermitted(context)) {
            return false;
        }

        if (PermissionUtils.isLocationGranted(context)) {
            return false;
        }

        if (BuildVersion.isAtLeastMarshmallow()) {
            // Flag written by requestLocationPermission before the system dialog is shown.
            if (!preferences.getBoolean("prefs:locationPermissionRequested", false)) {
                return true;
            }

            // Ask again if the user previously denied one of the location permissions.
            for (String p : PermissionUtils.LOCATION_PERMISSIONS) {
                if (shouldShowRequestPermissionRationale(p)) {
                    return true;
                }
            }
        }

        // Reached below Marshmallow, or after an earlier request when no permission asks for a
        // rationale.
        return false;
    }

    /**
     * Chooses what the list shows from the suggestions adapter's items: null means no adapter, an
     * empty list means the "no suggestions" row, and anything else means the combined sections
     * with a click listener. It returns early when there is no view, because listView is null
     * then.
     */
    private void updateList() {
        if (getView() == null) {
            return;
        }

        final List<Suggestion> items = suggestionsAdapter.getItems();

        if (items != null) {
            if (!items.isEmpty()) {
                // Bind the adapter to the list.
                adapter.setChildEnabled(findNearestAdapter, shouldRequestLocationPermission());
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(itemClickListener);

                // If there are non sellable items in the list, show the footer.
                final boolean containNonSellable = Stream.of(items)
                        .anyMatch(Suggestion.SELLABLE_FILTER.negate());

                if (containNonSellable) {
                    // Adding only when no footer is present keeps repeated updates from stacking
                    // copies of the same view.
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                        listView.setBackgroundResource(R.color.app_background);
                    }
                } else {
                    listView.removeFooterView(footerView);
                    listView.setBackground(null);
                }
            } else {
                // The empty adapter has no click handling, so the item listener is removed along
                // with the footer and background.
                listView.setAdapter(emptyAdapter);
                listView.setOnItemClickListener(null);
                listView.removeFooterView(footerView);
                listView.setBackground(null);
            }
        } else {
            listView.setAdapter(null);
            listView.setOnItemClickListener(null);
            listView.removeFooterView(footerView);
            listView.setBackground(null);
        }
    }

    /**
     * kind 1, 2 and 3 pick the departure, via and arrival explanations; any other kind returns
     * null, leaving the footer text empty. The chosen string is parsed as HTML into a Spanned.
     */
    private Spanned getNonSellableText() {
        final int res;
        switch (state.kind) {
            case 1:
                res = R.string.ui_suggestion_search_nonSellableDepartureStationSuggestions;
                break;
            case 2:
                res = R.string.ui_suggestion_search_nonSellableViaStationSuggestions;
                break;
            case 3:
                res = R.string.ui_suggestion_search_nonSellableArrivalStationSuggestions;
                break;
            default:
                res = -1;
        }
        return res != -1 ? HtmlUtils.fromHtml(getString(res)) : null;
    }

    private static void onConnectionFailed(ConnectionResult result) {
        // Connection failures are ignored.
    }

    //============================================================
    // Other methods
    //============================================================
    public void refreshFromOnlyItem() {
        // Hides the from-only row; showFromOnlyItem or showLiveDeparturesItem turn it back on.
        adapter.setChildEnabled(fromOnlyAdapter, false);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setQuery(CharSequence query) {
        // Keeps the text as a String with null as the default; it takes effect on the next
        // loadSuggestions call.
        this.query = ObjectUtils.toStringOrDefault(query, null);
    }

    public void setSuggestionsState(CandidateSet state) {
        // Uses footerView, so it must be called after onViewCreated. The row is hidden first and
        // re-shown only for arrival candidates (kind 3).
        this.state = state;
        this.footerView.setText(getNonSellableText());

        refreshFromOnlyItem();
        if (this.state.kind == 3) {
            // The live-departures row is offered only when the first candidate matches the
            // journey-tracker carriers; its subtitle names that station.
            if (JourneyTrackerMatcher.matchesJourneyTrackerCarriers(state.first)) {
                showLiveDeparturesItem(PlaceholderText.fromResource(getContext(), R.string.ui_search_liveDeparturesFrom)
                        .put("requestedStation", state.first.name)
                        .build().toString());
            }
        }
    }

    public void showFromOnlyItem() {
        // Does nothing once FromOnlyActivity has reported showAllDestinations as false.
        if (!showAllDestinations) {
            return;
        }

        adapter.setChildEnabled(fromOnlyAdapter, true);
    }

    public void showLiveDeparturesItem(String subtitle) {
        if (!showAllDestinations) {
            return;
        }

        // The text is stored for bindView; an empty text leaves the layout's own subtitle in
        // place.
        fromOnlyAdapter.setText(subtitle);
        adapter.setChildEnabled(fromOnlyAdapter, true);
    }

    //============================================================
    // BaseFragment2 -  methods
    //============================================================
    @Override
    public TrackingPath getTrackingScreen() {
        // For example kind 2 appends "suggestions" and "via" to the source path; a null state or
        // unmapped kind uses the base class screen.
        final String header = state != null ? headerTitles.get(state.kind) : null;

        return header != null ? sourceTracking.getPath().append("suggestions", header) :
                super.getTrackingScreen();
    }

    public void setShowAllDestinations(boolean show) {
        showAllDestinations = show;
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra counts as true; a false value hides the row at once.
            showAllDestinations = data.getBooleanExtra(ARG_SHOW_ALL_DESTINATIONS, true);

            if (!showAllDestinations) {
                refreshFromOnlyItem();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FragmentActivity activity = getActivity();

        // Requires the arguments set by newInstance; getArguments() would be null otherwise.
        sourceTracking = getArguments().getParcelable(ARG_SOURCE_TRACKING);

        if (savedInstanceState != null) {
            // Restores the flag saved in onSaveInstanceState; defaults to true if absent.
            showAllDestinations = savedInstanceState.getBoolean(ARG_SHOW_ALL_DESTINATIONS, true);
        }

        preferences = AppPreferences.getInstance(activity);

        // The client is built only when Play services are available; every later use checks it for
        // null.
        if (PlayServicesUtils.isGooglePlayServicesAvailable(activity)) {
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .addConnectionCallbacks(connectionCallbacks)
                    .build();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_suggestions_list, container, false);
    }

    @Override
    public void onDestroyView() {
        // Nulling the reference lets onHiddenChanged skip refreshing after the view is gone.
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden && listView != null) {
            listView.refresh();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            // Rebuilds the list so the find-nearest row reflects the new grant state; reconnecting
            // leads to onConnected, which reads the location and reloads.
            updateList();

            if (googleApiClient != null) {
                googleApiClient.reconnect();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_SHOW_ALL_DESTINATIONS, showAllDestinations);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (googleApiClient != null) {
            // Paired with disconnect in onStop; the connection callbacks trigger the first
            // location-aware load.
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (googleApiClient != null) {
            // Disconnect happens before the base onStop runs.
            googleApiClient.disconnect();
        }

        super.onStop();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackground(new InsetColorDrawable(getActivity()));

        final Context context = getActivity();
        suggestionsAdapter = new SuggestionsAdapter(context);
        findNearestAdapter = new FindNearestAdapter(context);
        fromOnlyAdapter = new FromOnlyAdapter(context);
        emptyAdapter = new EmptyAdapter(context);

        // The order of addAdapter sets the section order: from-only, find-nearest, suggestions.
        // From-only starts hidden until the host enables it.
        adapter = new SectionAdapter();
        adapter.addAdapter(fromOnlyAdapter);
        adapter.addAdapter(findNearestAdapter);
        adapter.addAdapter(suggestionsAdapter);
        adapter.setChildEnabled(fromOnlyAdapter, false);

        // The footer is inflated without attaching; updateList adds it to the list only when
        // non-sellable items exist.
        footerView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.list_item_non_sellable_stations, listView, false);
        footerView.setOnClickListener(nonSellableClickListener);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnScrollListener(scrollListener);
        listView.setFooterEnabled(false);

        // Brings the new list in line with whatever the suggestions adapter holds, before any load
        // has finished.
        updateList();
    }

    //============================================================
    // Load suggestions
    //============================================================
    public void loadSuggestions() {
        // Connection callbacks can fire while the fragment is detached, and a load then is
        // skipped.
        if (!isAdded()) {
            return;
        }

        final Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);

        final Account2 account = getAccount();

        // An anonymous account uses the plain loader and an authenticated one uses the
        // account-scoped loader; an account that is neither starts no load. restartLoader drops
        // the previous load, so the latest query wins.
        if (account.isAnonymous()) {
            getLoaderManager().restartLoader(LOADER_SUGGESTIONS, args, suggestionsLoaderCallbacks);
        } else if (account.isAuthenticated()) {
            getLoaderManager().restartLoader(LOADER_SUGGESTIONS, args, accountSuggestionsLoaderCallbacks);
        }
    }

    /**
     * Only the very first item is checked: null is returned when the adapter is missing or empty,
     * or the first item is not sellable, even if later ones are.
     */
    public Suggestion getFirstSelectableSuggestion() {
        Suggestion result = null;
        if (suggestionsAdapter != null && suggestionsAdapter.getCount() > 0) {
            final Suggestion first = suggestionsAdapter.getItem(0);
            if (first.sellable) {
                result = first;
            }
        }
        return result;
    }

    private static int getIconRes(Suggestion suggestion) {
        int result;
        // Type 1 gets the proximity icon, types 2 and 3 the history icon, and any other type a
        // suggestion or non-sellable icon by sellability.
        switch (suggestion.type) {
            case 1:
                result = R.drawable.ic_suggestion_proximity;
                break;
            case 2:
            case 3:
                result = R.drawable.ic_suggestion_history;
                break;
            default:
                result = suggestion.sellable ? R.drawable.ic_suggestion_suggestion : R.drawable.ic_suggestion_non_sellable;
                break;
        }
        return result;
    }

    //============================================================
    // Internal classes
    //============================================================
    private static final class FromOnlyAdapter extends EmptyCursorAdapter {
        /**
         * Subtitle set by showLiveDeparturesItem and read on each bind.
         */
        private String text;

        FromOnlyAdapter(Context context) {
            super(context);
        }

        private void setText(String text) {
            this.text = text;
        }

        @Override
        public void bindView(View view, Context context, int position) {
            // Holder attached in createContentView.
            LiveDepartureHolder holder = (LiveDepartureHolder) view.getTag();

            if (!TextUtils.isEmpty(text)) {
                holder.subtitleView.setText(text);
            }
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup parent) {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_from_only_live_departure, parent, false);
            view.setTag(new LiveDepartureHolder(view));
            return view;
        }
    }

    /**
     * Caches the subtitle lookup for one from-only row.
     */
    private static final class LiveDepartureHolder {

        public final TextView subtitleView;

        private LiveDepartureHolder(View view) {
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
        }
    }

    /**
     * A single static row; clicking it requests location permission through the fragment's click
     * listener.
     */
    private static final class FindNearestAdapter extends EmptyCursorAdapter {

        FindNearestAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindView(View view, Context context, int position) {
            // No-op, the view is static
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_find_nearest_station, parent, false);
        }
    }

    /**
     * Row shown by updateList when a load returns an empty list.
     */
    private static final class EmptyAdapter extends EmptyCursorAdapter {

        EmptyAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindView(View view, Context context, int position) {
            ((TextView) view).setText(R.string.ui_suggestion_search_noSuggestions);
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_suggestions_empty, parent, false);
        }
    }

    /**
     * Suggestion rows with highlighted query matches; getItemIdAt gives sellable items
     * Long.MIN_VALUE and non-sellable ones 1, and only id 1 gets a header with a title.
     */
    private static final class SuggestionsAdapter extends SectionAdapter2<Suggestion> {

        private final SubstringHighlighter highlighter = new SubstringHighlighter();

        private String query;

        SuggestionsAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindView(View view, Context context, int position) {
            SuggestionHolder holder = (SuggestionHolder) view.getTag();
            final Suggestion suggestion = getItem(position);

            holder.iconView.setImageResource(getIconRes(suggestion));

            holder.titleView.setContentDescription(suggestion.name);
            // Highlights occurrences of the result's query inside the station name; the plain name
            // is kept as the content description.
            highlighter.setHighlightedText(holder.titleView, suggestion.name, query);

            // Subtitle is shown only when a slug exists; otherwise it is removed from the layout.
            if (!TextUtils.isEmpty(suggestion.slug)) {
                highlighter.setHighlightedText(holder.subtitleView, suggestion.slug, query);
                holder.subtitleView.setContentDescription(suggestion.slug);
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
            // Non-sellable rows are disabled and drawn at half opacity; sellable rows at full
            // opacity.
            view.setEnabled(suggestion.sellable);

            final float alpha = suggestion.sellable ? 1F : 0.5F;
            holder.iconView.setAlpha(alpha);
            holder.subtitleView.setAlpha(alpha);
            holder.titleView.setAlpha(alpha);
        }

        @Override
        public void bindHeaderView(View view, Context context, int position) {
            final SectionHeaderView headerView = (SectionHeaderView) view;
            if (getItemIdAt(position) == 1) {
                headerView.setHeaderText(R.string.ui_suggestion_search_nonSellableStationsTitle);
            } else {
                headerView.setHeaderText(null);
            }
        }

        @Override
        public long getItemIdAt(int position) {
            // The id serves as the section key: all sellable items share Long.MIN_VALUE and all
            // non-sellable items share 1.
            return getItem(position).sellable ? Long.MIN_VALUE : 1;
        }

        @Override
        public View getHeaderView(int position, View view, ViewGroup parent) {
            // Returning null for sellable rows leaves them without a header view.
            return getItemIdAt(position) != 1 ? null : super.getHeaderView(position, view, parent);
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup parent) {
            final View view = LayoutInflater.from(context).inflate(R.layout.list_item_suggestion, parent, false);
            final SuggestionHolder holder = new SuggestionHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.titleView = (TextView) view.findViewById(R.id.text);
            holder.subtitleView = (TextView) view.findViewById(R.id.subtext);
            view.setTag(holder);

            return view;
        }

        @Override
        public View createHeaderView(Context context, int position, ViewGroup parent) {
            return new SectionHeaderView(context);
        }


        /**
         * The query is set before the items so any binding that follows uses the matching
         * highlight.
         */
        public void updateSuggestions(List<Suggestion> suggestions, String query) {
            this.query = query;
            setItems(suggestions);
        }
    }

    /**
     * Filled by createContentView and stored as the row's tag.
     */
    private static class SuggestionHolder {
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
    }

    //============================================================
    // Internal classes
    //============================================================
    public interface Listener {
        /**
         * Receives the item from the suggestions section that was clicked.
         */
        void onSuggestionSelected(Suggestion suggestion);

        /**
         * Called on each scroll-state change away from idle.
         */
        void onScrollStarted();
    }

    //============================================================
    // Constants
    //============================================================
    static final int LOADER_SUGGESTIONS = 32;

    //============================================================
    // Internal constants
    //============================================================
    static final String ARG_SOURCE_TRACKING = "arg:sourceTracking";
    /**
     * Same key for the saved instance state and the FromOnlyActivity result extra.
     */
    static final String ARG_SHOW_ALL_DESTINATIONS = "arg:showAllDestinationsCTA";
    static final String ARG_QUERY = "arg:query";
    /**
     * Matched in onRequestPermissionsResult to rebuild the list and reconnect location.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 8715;
}
