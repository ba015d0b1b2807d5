/*
 * Drives one leg of a train search: it starts the search, lists the journeys, opens a journey's
 * detail and a segment's options, and books or exchanges the chosen folder. The work itself is
 * done by a sibling data fragment found by tag in onStart. This page calls it for searches, pages
 * and folder loads, and listens for its results through a listener and DataSetObservers that
 * onStop removes again. Child fragments share one container: the list is always present, while the
 * detail and the options are pushed on the child back stack. The selected folder and whether a
 * search was started survive recreation through the saved state. A booking runs through the host's
 * Callbacks, which may first collect requirements and then call onRequirementsFulfilled.
 */
package com.raldatra.android;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raldatra.android.analytics.ga.EventLabel;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.feature.flixbus.FlixbusUtils;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.http.model.CarrierDocumentRule;
import com.raldatra.android.http.model.Direction;
import com.raldatra.android.http.model.FlexibilityLevel;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.PnrTravelClass;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.http.model.request.CardsRequest;
import com.raldatra.android.http.model.request.Identification;
import com.raldatra.android.metadata.IdentificationDocumentMetadata;
import com.raldatra.android.metadata.Scope;
import com.raldatra.android.http.model.request.PassengerCardsRequest;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.model.Order;
import com.raldatra.android.model.TripRepository;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.DiscardDoneBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One leg of the search results, outward or return: the filtered list of journeys, a journey's
 * detail and a segment's options, shown one above the other in this fragment's own back stack.
 * The searches, pages, folder details and the booking are run by the data fragment tagged
 * "fragment:dataSearchResult" (SearchResultsFragment); this page asks it for them and shows what
 * its result repositories hold. The hosting SearchActivity hears through {@link Callbacks} when a
 * folder is chosen, when the return leg is to be shown, when the booking requirements are to be
 * collected and when the booking is done.
 */
public class SearchResultFragment extends BaseFragment2 {

    /**
     * The host's side of the page.
     */
    public interface Callbacks {
        /** A booking of the given folder starts: the host counts and shows the requirement steps. */
        void onSearchStarted(String folderIdToSearch);

        /** The outward folder of a return trip is chosen: the host shows the return leg. */
        void onCoachSearch(String folderIdSearched);

        /** The booking is done and its cart is stored: the host closes. */
        void onTrainSearch(String folderIdSearched);

        /** The account books through the booking details screen: the host shows it. */
        void onResultsEmpty();

        /** Whether booking requirements are still to be collected before the folder is booked. */
        boolean shouldSearch(String folderIdSearched, boolean cancelToUpdate);

        /** The chosen folder of this leg changed. */
        void onFolderSelected(String previousFolderId, String folderId);
    }

    /**
     * The ARG_ keys split by leg. Only the outward leg has ARG_SEARCH_PARAMS, so a null Order read
     * from it is how several methods tell that they are on a return leg.
     */
    private static final String ARG_MODE = "arg:mode";
    private static final String ARG_SEARCH_PARAMS = "arg:searchParams";
    private static final String ARG_SOURCE_TRACKING = "arg:sourceTracking";
    private static final String ARG_FOLDER_ID = "arg:folderId";
    private static final String ARG_OUTWARD_ID = "arg:outwardId";
    private static final String ARG_DEPARTURE_NAME = "arg:departureName";
    private static final String ARG_ARRIVAL_NAME = "arg:arrivalName";
    private static final String ARG_PASSENGER_IDS = "arg:passengerIds";
    private static final String ARG_ORDER_STATE = "arg:orderState";
    private static final String ARG_LOCALE = "arg:locale";
    private static final String ARG_COUNTRY = "arg:country";
    private static final String ARG_PAID = "arg:paid";
    private static final String ARG_PASSENGERS = "arg:passengers";

    /**
     * Both return modes count as a return leg in isReturnLeg(). The extended one differs only in
     * carrying the exchange arguments.
     */
    private static final int MODE_OUTWARD = 0;
    private static final int MODE_RETURN = 1;
    private static final int MODE_RETURN_EXTENDED = 2;

    /**
     * The tags find the children again after recreation. TAG_DETAIL and TAG_OPTIONS also name
     * their back-stack entries.
     */
    private static final String TAG_LIST = "fragment:searchResultList";
    private static final String TAG_DETAIL = "fragment:searchResultDetail";
    private static final String TAG_OPTIONS = "fragment:segmentOptions";

    /**
     * Written in onSaveInstanceState and read back in onCreate. This keeps a recreated page from
     * searching again or from losing the chosen folder.
     */
    private static final String STATE_SELECTED_FOLDER = "state:selectedFolderId";
    private static final String STATE_SEARCH_STARTED = "state:searchStarted";

    /**
     * May stay null. chooseFolder then only records the selection, and a finished booking opens
     * nothing.
     */
    private Callbacks callbacks;
    /**
     * Looked up in onStart and kept from then on. It is null before onStart, or when no fragment
     * carries the tag.
     */
    private SearchResultsFragment dataFragment;
    private TrackingContext sourceTracking;
    private int mode;
    private String selectedFolderId;
    private boolean searchStarted;
    /**
     * Null until the filters report a level, and showResults substitutes NON_FLEXIBLE for it
     * meanwhile.
     */
    private FlexibilityLevel flexibility;
    /**
     * Kept across journeys, so the next detail opens with the class last chosen.
     */
    private PnrTravelClass travelClass;
    /**
     * The journey the detail shows, matched again by its digest after each update. It is cleared
     * when the detail leaves the back stack.
     */
    private GroupedFolder shownGroup;

    /**
     * These references are found again in onViewCreated and after every back-stack change, because
     * the FragmentManager may recreate the children.
     */
    private FilteredSearchResultsFragment listFragment;
    private SearchResultDetailFragment detailFragment;
    private SegmentOptionsFragment optionsFragment;

    /**
     * The first leg of a search from the search form: searched for the stations and dates of the
     * given parameters.
     */
    public static SearchResultFragment newInstanceFromStations(Order searchParams, TrackingContext sourceTracking) {
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, MODE_OUTWARD);
        args.putParcelable(ARG_SEARCH_PARAMS, searchParams);
        args.putParcelable(ARG_SOURCE_TRACKING, sourceTracking);
        // Order keeps the origin's name in firstName and the destination's in arrivalCode.
        args.putString(ARG_DEPARTURE_NAME, searchParams.firstName);
        args.putString(ARG_ARRIVAL_NAME, searchParams.arrivalCode);
        return create(args);
    }

    /**
     * The return leg for the chosen outward folder.
     */
    public static SearchResultFragment newInstanceFromSearch(String folderIdSearched, String outwardId,
                                                             String departureName, String arrivalName,
                                                             List<String> passengerIds,
                                                             TrackingContext sourceTracking,
                                                             List<CardsRequest> passengers) {
        // No ARG_SEARCH_PARAMS is stored here. On this leg, exchangedPart and exchangeArg
        // therefore read the plain arguments.
        Bundle args = returnArgs(MODE_RETURN, folderIdSearched, outwardId, departureName, arrivalName,
                passengerIds, sourceTracking, passengers);
        return create(args);
    }

    /**
     * The return leg of an extended search, which also carries the order's state, locale, country
     * and paid state.
     */
    public static SearchResultFragment newInstance(String folderIdSearched, String outwardId,
                                                   String departureName, String arrivalName,
                                                   List<String> passengerIds,
                                                   TravelDocumentDirection orderState, String locale,
                                                   String country, boolean isPaid,
                                                   TrackingContext sourceTracking,
                                                   List<CardsRequest> passengers) {
        // The four extra arguments are what exchangedPart and exchangeArg read on a return leg. A
        // plain return leaves them absent, so exchangedPart is null there and the leg books
        // normally.
        Bundle args = returnArgs(MODE_RETURN_EXTENDED, folderIdSearched, outwardId, departureName,
                arrivalName, passengerIds, sourceTracking, passengers);
        args.putSerializable(ARG_ORDER_STATE, orderState);
        args.putString(ARG_LOCALE, locale);
        args.putString(ARG_COUNTRY, country);
        args.putBoolean(ARG_PAID, isPaid);
        return create(args);
    }

    private static Bundle returnArgs(int mode, String folderIdSearched, String outwardId,
                                     String departureName, String arrivalName, List<String> passengerIds,
                                     TrackingContext sourceTracking, List<CardsRequest> passengers) {
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        args.putString(ARG_FOLDER_ID, folderIdSearched);
        args.putString(ARG_OUTWARD_ID, outwardId);
        // The return leg runs the other way: its departure is the outward's arrival.
        args.putString(ARG_DEPARTURE_NAME, arrivalName);
        args.putString(ARG_ARRIVAL_NAME, departureName);
        // Bundle takes only ArrayList, so the lists are copied into one. A null list stays null.
        args.putStringArrayList(ARG_PASSENGER_IDS, passengerIds != null ? new ArrayList<>(passengerIds) : null);
        args.putParcelable(ARG_SOURCE_TRACKING, sourceTracking);
        args.putParcelableArrayList(ARG_PASSENGERS, passengers != null ? new ArrayList<>(passengers) : null);
        return args;
    }

    private static SearchResultFragment create(Bundle args) {
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    private boolean isReturnLeg() {
        return mode != MODE_OUTWARD;
    }

    private TripRepository getResults() {
        // The data fragment keeps one repository per leg, and every read on this page goes through
        // the one that matches the mode.
        return isReturnLeg() ? dataFragment.getReturnResults() : dataFragment.getOutwardResults();
    }

    private String getSearchId() {
        TripRepository outward = dataFragment.getOutwardResults();
        // Both legs use the outward search's id, since the return is searched within it. The id is
        // null until the outward results have their meta.
        return outward.getMeta() != null ? outward.getMeta().id : null;
    }

    /** The outward folder a return leg pages in; null on the outward leg. */
    private String getPagedFolderId() {
        return isReturnLeg() ? getArguments().getString(ARG_OUTWARD_ID) : null;
    }

    //============================================================
    // Search
    //============================================================

    private void startSearch() {
        // The flag makes the search run at most once per page, even across onStart calls and
        // recreation. Only a retryable failure clears it.
        if (searchStarted || dataFragment == null) {
            return;
        }
        searchStarted = true;
        if (isReturnLeg()) {
            // The return search is asked within the outward search, for the outward folder this
            // leg was created for.
            dataFragment.searchReturn(getSearchId(), getArguments().getString(ARG_OUTWARD_ID));
        } else {
            final Order order = getArguments().getParcelable(ARG_SEARCH_PARAMS);
            // Order keeps the origin's id in id and the destination's id in departureCode.
            final PassengerCardsRequest.Builder request = PassengerCardsRequest.builder()
                    .setDepartureStationId(order.id)
                    .setArrivalStationId(order.departureCode)
                    .setDepartureDate(order.departureDate)
                    .setReturnDate(order.arrivalDate)
                    .setCurrency(CurrencyFactory.createCurrencyListInteractor(requireContext())
                            .getBaseCurrency().isoCode);
            // A session account sends one passenger with neither id nor cards.
            if (getAccount().isSessionAccount()) {
                request.addPassenger(null, null);
            } else {
                // The passengers the user ticked, each with its cards, read as SearchActivity reads them for a results link.
                try (Cursor cursor = requireContext().getContentResolver().query(
                        ProviderContract.Users.passengersUriFiltered(getAccount().getUserId(), true),
                        new String[]{"passenger_id", "card_reference"}, "passenger_is_selected = 1", null,
                        SearchActivity.PASSENGER_SORT_ORDER)) {
                    // The rows are read as sections on the passenger id column. The first list
                    // holds one id per section, and the mapped list holds that section's card
                    // references with the null ones left out.
                    final CursorQuery passengers = CursorQuery.of(new SectionCursor(cursor, 0));
                    request.setPassengers(passengers.getStrings(0), passengers.map(section -> CursorQuery.of(
                            ((SectionCursor) section).getSectionCursor()).filter(1, CursorPredicate.IS_NOT_NULL).getStrings(1)));
                }
            }
            // The results arrive later, through the results repository's observer and the search
            // listener.
            dataFragment.searchTrips(request.build());
        }
    }

    /**
     * A change and an invalidation both redraw the whole list. The observer watches the leg's
     * repository and the realtime store, from onStart to onStop.
     */
    private final DataSetObserver resultsObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showResults();
        }

        @Override
        public void onInvalidated() {
            showResults();
        }
    };

    private void showResults() {
        // Nothing is drawn before the view and the data fragment exist, nor before the search has
        // returned its meta.
        if (listFragment == null || dataFragment == null) {
            return;
        }
        final TripRepository results = getResults();
        if (results.getMeta() == null) {
            return;
        }
        listFragment.setSearchOptions(results);
        // The cheapest fares show first, until another level is picked in the filters.
        listFragment.setFlexibility(flexibility != null ? flexibility : FlexibilityLevel.NON_FLEXIBLE);
        listFragment.setRealtimeInfo(dataFragment.getRealTimeStore().getRealTime());
        listFragment.setResults(results.getGroups());
        // A page is in: the rows above and below the results ask earlier and later departures again.
        listFragment.setHasPreviousResults(false);
        listFragment.setLoading(false);
        if (detailFragment != null && shownGroup != null) {
            // A page or folder load may replace the group objects, so the shown journey is looked
            // up again by digest. If it is no longer there, the detail keeps its previous model.
            final GroupedFolder group = results.getGroup(shownGroup.digest);
            if (group != null) {
                shownGroup = group;
                detailFragment.setModel(group, flexibility, travelClass, true);
            }
        }
    }

    private final SearchResultsFragment.SearchListener searchListener = new SearchResultsFragment.SearchListenerAdapter() {
        @Override
        public void onSearchFailed(String error) {
            // searchStarted stays true here, so a later onStart does not search again.
            showMessage(error);
        }

        @Override
        public void onSearchFailedWithRetry(String error) {
            // The search may be asked again, for instance once the network is back.
            searchStarted = false;
            showMessage(error);
        }

        @Override
        public void onFolderLoaded(String folderId) {
            // The spinner started by showDetail or onReloadClick is stopped whichever folder
            // finished.
            if (detailFragment != null) {
                detailFragment.setUpdating(false);
            }
        }

        @Override
        public void onFolderFailed(String folderId) {
            if (detailFragment != null) {
                detailFragment.setUpdating(false);
            }
        }

        @Override
        public void onBookingSucceeded() {
            if (detailFragment != null) {
                detailFragment.setLoading(false);
            }
            if (callbacks != null) {
                // The booked order opens, as the visitor's booking details open it.
                startActivity(OrderActivity.orderIntent(requireContext(), dataFragment.getBookingId(), sourceTracking));
                // The host closes after the order activity has been started.
                callbacks.onTrainSearch(selectedFolderId);
            }
        }

        @Override
        public void onBookingFailed(String message) {
            if (detailFragment != null) {
                detailFragment.setLoading(false);
            }
            showMessage(message);
        }

        @Override
        public void onExchangeSucceeded() {
            if (detailFragment != null) {
                detailFragment.setLoading(false);
            }
            // The summary gets the ticket, the PNR, the exchanged part and the revision, plus the
            // new folder of each leg. A leg with no chosen folder is passed as null.
            startActivity(ExchangeSummaryActivity.createIntent(requireContext(), dataFragment.getTicketId(),
                    exchangeArg(ARG_LOCALE), exchangedPart(), exchangeArg(ARG_COUNTRY),
                    exchangeFolder(dataFragment.getOutwardResults(), dataFragment.getOutwardId()),
                    exchangeFolder(dataFragment.getReturnResults(), dataFragment.getReturnId())));
            if (callbacks != null) {
                callbacks.onTrainSearch(selectedFolderId);
            }
        }

        @Override
        public void onExchangeFailed(String message) {
            // A failed exchange ends the same way as a failed booking: the detail stops loading
            // and the message is shown.
            onBookingFailed(message);
        }
    };

    private void showMessage(String message) {
        // A null message, or a page no longer attached to an activity, shows nothing.
        if (message != null && getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    //============================================================
    // The list, the detail and the options
    //============================================================

    private final SearchResultListFragment.SearchResultListener listListener = new SearchResultListFragment.SearchResultListener() {
        @Override
        public void onSearchInfoChanged(FlexibilityLevel flexibilityLevel) {
            flexibility = flexibilityLevel;
            // The data fragment receives the level too, so what it asks next uses the same
            // flexibility.
            dataFragment.setRequestMeta(flexibilityLevel);
        }

        @Override
        public void onJourneyDetails(GroupedFolder journey) {
            showDetail(journey, travelClass);
        }

        @Override
        public void onTravelClassSelected(GroupedFolder journey, PnrTravelClass selectedClass) {
            // A tap on the row names no class: the class already chosen, else economy (the detail
            // takes the other class when that one is full).
            travelClass = selectedClass != null ? selectedClass
                    : travelClass != null ? travelClass : PnrTravelClass.ECONOMY_CLASS;
            showDetail(journey, travelClass);
        }

        @Override
        public void onPreviousClicked() {
            // Pages are asked within the outward search. On a return leg they are also tied to the
            // outward folder. The list is updated later through the observer.
            dataFragment.loadPreviousPageFiltered(getSearchId(), getPagedFolderId());
        }

        @Override
        public void onJourneysUpdated(List<GroupedFolder> journeys) {
            // The filtered journeys go to the data fragment, which stores the filters.
            dataFragment.setSearchFilters(journeys);
        }

        @Override
        public void onNextClicked() {
            dataFragment.loadNextPageFiltered(getSearchId(), getPagedFolderId());
        }
    };

    private void showDetail(GroupedFolder journey, PnrTravelClass selectedClass) {
        shownGroup = journey;
        final FragmentManager fm = getChildFragmentManager();
        // Reusing the detail already on the stack means that choosing another journey only rebinds
        // it; no second entry is pushed.
        detailFragment = (SearchResultDetailFragment) fm.findFragmentByTag(TAG_DETAIL);
        if (detailFragment == null) {
            detailFragment = SearchResultDetailFragment.newInstance(
                    getArguments().getString(ARG_DEPARTURE_NAME),
                    getArguments().getString(ARG_ARRIVAL_NAME),
                    sourceTracking);
            // Back pops this entry and the list shows again. The backStackListener then clears the
            // detail reference.
            fm.beginTransaction()
                    .replace(R.id.search_result_container, detailFragment, TAG_DETAIL)
                    .addToBackStack(TAG_DETAIL)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
            // The detail is created (its account and user) before it takes the journey and sorts its travellers.
            fm.executePendingTransactions();
        }
        // The detail is bound again on every call, so it always points at the current data
        // fragment and leg.
        bindDetail();
        detailFragment.setModel(journey, flexibility, selectedClass);
        // The journey's folders are asked in detail (segments, fares, options) from the server.
        final Folder representative = journey.representativeTrip;
        // A journey with no representative folder is shown as it is, with no server load and no
        // spinner.
        if (representative != null) {
            detailFragment.setUpdating(true);
            dataFragment.loadFolder(getSearchId(), representative.id,
                    isReturnLeg() ? Direction.INWARD : Direction.OUTWARD);
        }
    }

    private void bindDetail() {
        detailFragment.setListener(detailListener);
        detailFragment.setSearchStore(getResults());
        detailFragment.setBookingFlowConfig(dataFragment.getRealTimeStore());
        // The detail reads this as the leg it shows: 1 the outward of a return, 2 the inward, 3 a one-way.
        final Order order = getArguments().getParcelable(ARG_SEARCH_PARAMS);
        // Example: on an outward leg with a return date it is 1; with no return date, or with no
        // Order, it is 3. The return leg is checked first because it carries no Order.
        detailFragment.setPassengerCount(isReturnLeg() ? 2 : (order != null && order.arrivalDate != null ? 1 : 3));
    }

    private final SearchResultDetailFragment.Listener detailListener = new SearchResultDetailFragment.Listener() {
        @Override
        public void onTravelClassChanged(PnrTravelClass newTravelClass) {
            travelClass = newTravelClass;
        }

        @Override
        public void onReloadClick(Folder representative) {
            // The same load as in showDetail. onFolderLoaded or onFolderFailed clears the spinner
            // again.
            detailFragment.setUpdating(true);
            dataFragment.loadFolder(getSearchId(), representative.id,
                    isReturnLeg() ? Direction.INWARD : Direction.OUTWARD);
        }

        @Override
        public void onBookClick(Folder representative) {
            // Coach journeys sold by the partner are booked on its own pages.
            if (FlixbusUtils.isFlixbus(representative)) {
                FlixbusUtils.startBooking(requireContext(), representative, sourceTracking);
                return;
            }
            // Every other folder goes through chooseFolder, which may still lead on to the return
            // leg or to the requirements.
            chooseFolder(representative.id);
        }

        @Override
        public boolean isGroupUpdating(GroupedFolder group) {
            // A group with no representative folder is never reported as updating.
            return group.representativeTrip != null && dataFragment.hasFolder(group.representativeTrip.id);
        }

        @Override
        public void onOptionSelected(TrainSegment segment, Folder folder) {
            showOptions(segment, folder);
        }

        @Override
        public void onPendingResume() {
            // Redraws from the repository, which also refreshes the shown journey by its digest.
            showResults();
        }

        @Override
        public void onJourneyTrackerClick(GroupedFolder model) {
            // The journey tracker is reached from the trips, not from the results.
        }
    };

    private void showOptions(TrainSegment segment, Folder folder) {
        final FragmentManager fm = getChildFragmentManager();
        // Like the detail, the options are reused when already stacked. They replace the detail in
        // the container, and the detail stays one step below them on the back stack.
        optionsFragment = (SegmentOptionsFragment) fm.findFragmentByTag(TAG_OPTIONS);
        if (optionsFragment == null) {
            optionsFragment = SegmentOptionsFragment.newInstance(sourceTracking);
            fm.beginTransaction()
                    .replace(R.id.search_result_container, optionsFragment, TAG_OPTIONS)
                    .addToBackStack(TAG_OPTIONS)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
        // The setters are called right after the commit and again in onStart, when the page comes
        // back.
        optionsFragment.setListener(optionsListener);
        optionsFragment.setTripModel(getResults());
        optionsFragment.setSearchContext(folder);
        optionsFragment.setSegment(segment);
    }

    private final SegmentOptionsFragment.OptionsChangedListener optionsListener = new SegmentOptionsFragment.OptionsChangedListener() {
        @Override
        public void onOptionsChanged() {
            if (detailFragment != null) {
                // Changed options alter the segments the detail shows, so it redraws them.
                detailFragment.refreshSegments();
            }
        }
    };

    //============================================================
    // Booking
    //============================================================

    /**
     * The user books this leg's folder: a return trip goes on to its return leg; otherwise a signed-in
     * user's booking requirements are collected first when some are missing (a visitor gives them in
     * the booking details, whose pages hold the phone and documents), then the folder is booked.
     */
    private void chooseFolder(String folderId) {
        // The previous id is handed to the host together with the new one, so it can tell what
        // changed.
        final String previous = selectedFolderId;
        selectedFolderId = folderId;
        if (callbacks == null) {
            return;
        }
        callbacks.onFolderSelected(previous, folderId);

        final Order order = getArguments().getParcelable(ARG_SEARCH_PARAMS);
        // Example: an outward leg whose Order has a return date leads on to the return leg, and
        // nothing is booked yet. A one-way trip or a return leg goes on to the requirements or to
        // the booking.
        if (!isReturnLeg() && order != null && order.arrivalDate != null) {
            callbacks.onCoachSearch(folderId);
        } else if (!getAccount().isSessionAccount() && callbacks.shouldSearch(folderId, false)) {
            // The host collects the requirements and then calls onRequirementsFulfilled, which
            // books.
            callbacks.onSearchStarted(folderId);
        } else {
            book();
        }
    }

    private void book() {
        // A session account never books here; the host shows the booking details instead.
        if (getAccount().isSessionAccount()) {
            callbacks.onResultsEmpty();
            return;
        }
        if (detailFragment != null) {
            // The spinner is stopped by the booking, exchange or failure callbacks of the search
            // listener.
            detailFragment.setLoading(true);
        }
        if (exchangedPart() != null) {
            // Example: an exchange on the return leg sends the stored outward id and the selected
            // folder as inward. On the outward leg it sends the selected folder as outward and
            // null as inward.
            dataFragment.startExchange(exchangeArg(ARG_LOCALE), exchangeArg(ARG_COUNTRY), exchangedPart(),
                    isReturnLeg() ? dataFragment.getOutwardId() : selectedFolderId, isReturnLeg() ? selectedFolderId : null, null);
        } else if (isReturnLeg()) {
            dataFragment.startBooking(dataFragment.getOutwardId(), selectedFolderId, documentSelection());
        } else {
            dataFragment.startOutwardBooking(selectedFolderId, documentSelection());
        }
    }

    /** The documents the identification step collected, grouped by how each carrier rule takes them (per passenger or per PNR). */
    private Map<Scope, List<Identification>> documentSelection() {
        // A null map means no document step ran, and the booking is sent with null documents.
        if (dataFragment.getOptionsMap() == null) {
            return null;
        }
        final Map<Scope, List<Identification>> selection = new HashMap<>();
        for (Map.Entry<CarrierDocumentRule, List<Identification>> rule : dataFragment.getOptionsMap().entrySet()) {
            // Rules with the same scope share one list. Example: two per-passenger rules with one
            // document each give a single per-passenger entry of two documents.
            selection.computeIfAbsent(IdentificationDocumentMetadata.get(requireContext()).getSelectionMode(rule.getKey()).getScope(),
                    scope -> new ArrayList<>()).addAll(rule.getValue());
        }
        return selection;
    }

    /**
     * An exchange search (SearchFragment) carries the exchanged part in the order's state, the PNR in
     * its locale and the PNR's revision in its country; the return leg has them as arguments.
     */
    private TravelDocumentDirection exchangedPart() {
        final Order order = getArguments().getParcelable(ARG_SEARCH_PARAMS);
        // A null result means no exchange, and book() then books normally.
        return order != null ? order.orderState : (TravelDocumentDirection) getArguments().getSerializable(ARG_ORDER_STATE);
    }

    private String exchangeArg(String key) {
        final Order order = getArguments().getParcelable(ARG_SEARCH_PARAMS);
        // When the Order is present, ARG_LOCALE gives its locale and any other key gives its
        // country.
        return order == null ? getArguments().getString(key) : ARG_LOCALE.equals(key) ? order.locale : order.country;
    }

    /** The new folder of an exchange as the summary shows it; null when no folder of that leg was chosen. */
    private static ExchangeSummaryFragment.ExchangeFolder exchangeFolder(TripRepository results, String folderId) {
        // A null folder id, or an id missing from the repository, gives null for that leg.
        final Folder folder = folderId != null ? results.getItinerary(folderId) : null;
        if (folder == null) {
            return null;
        }
        // Both stations are looked up in the same repository, by the folder's station ids.
        final Station departure = results.getFare(folder.departureStationId);
        final Station arrival = results.getFare(folder.arrivalStationId);
        return new ExchangeSummaryFragment.ExchangeFolder.Builder()
                .setDepartureDate(folder.departureDate)
                .setDepartureStation(departure.name, departure.parentName)
                .setArrivalDate(folder.arrivalDate)
                .setArrivalStation(arrival.name, arrival.parentName)
                .build();
    }

    /**
     * Called by the host once every booking requirement is collected.
     */
    public void onRequirementsFulfilled() {
        // Without a chosen folder there is nothing to book. The selection survives recreation, so
        // a host that calls back after a restart still books it.
        if (selectedFolderId != null) {
            book();
        }
    }

    /**
     * The server found no journey for the search.
     */
    public void trackNullSearch() {
        if (dataFragment != null) {
            dataFragment.trackEvent(EventLabel.NULL_SEARCH);
        }
    }

    //============================================================
    // Navigation
    //============================================================

    /**
     * Back leaves the options, then the detail, before it leaves the page.
     */
    public boolean handleBackPressed() {
        final FragmentManager fm = getChildFragmentManager();
        // Each press pops one entry: with the options open, the first press shows the detail again
        // and the second shows the list. False lets the host handle Back.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    public boolean onUpPressed() {
        return handleBackPressed();
    }

    public void onDiscardClicked(DiscardDoneBar discardDoneBar) {
        handleBackPressed();
    }

    public void onDoneClicked(DiscardDoneBar discardDoneBar) {
        handleBackPressed();
    }

    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            final FragmentManager fm = getChildFragmentManager();
            // Called after every pop or push, so the references always match the fragments on the
            // stack.
            detailFragment = (SearchResultDetailFragment) fm.findFragmentByTag(TAG_DETAIL);
            optionsFragment = (SegmentOptionsFragment) fm.findFragmentByTag(TAG_OPTIONS);
            if (detailFragment == null) {
                // With the detail gone, showResults stops refreshing a journey that is no longer
                // shown.
                shownGroup = null;
            }
        }
    };

    //============================================================
    // BaseFragment2
    //============================================================

    @Override
    public TrackingPath getTrackingScreen() {
        // Example: a source path of search gives search/outward on the first leg and search/inward
        // on a return.
        return sourceTracking.getPath().append(isReturnLeg() ? "inward" : "outward");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // The mode and tracking come from the arguments. They are read here, before any view or
        // search code uses them.
        mode = args.getInt(ARG_MODE);
        sourceTracking = args.getParcelable(ARG_SOURCE_TRACKING);
        if (savedInstanceState != null) {
            selectedFolderId = savedInstanceState.getString(STATE_SELECTED_FOLDER);
            searchStarted = savedInstanceState.getBoolean(STATE_SEARCH_STARTED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentManager fm = getChildFragmentManager();
        listFragment = (FilteredSearchResultsFragment) fm.findFragmentByTag(TAG_LIST);
        if (listFragment == null) {
            final Order order = getArguments().getParcelable(ARG_SEARCH_PARAMS);
            // A single journey is an outward leg whose Order has no return date, or which has no
            // Order. A return leg is never a single journey.
            final boolean singleJourney = !isReturnLeg() && (order == null || order.arrivalDate == null);
            // A return leg has no Order, so the list gets a null date there.
            listFragment = FilteredSearchResultsFragment.newInstance(sourceTracking,
                    order != null ? (isReturnLeg() ? order.arrivalDate : order.departureDate) : null,
                    singleJourney);
            // commitNow adds the list at once, so the listener can be set on it in the next step.
            fm.beginTransaction().add(R.id.search_result_container, listFragment, TAG_LIST).commitNow();
        }
        listFragment.setResultsListener(listListener);
        // After recreation the detail and options may already be on the stack, and they are picked
        // up again here.
        detailFragment = (SearchResultDetailFragment) fm.findFragmentByTag(TAG_DETAIL);
        optionsFragment = (SegmentOptionsFragment) fm.findFragmentByTag(TAG_OPTIONS);
        // Added here and removed in onDestroyView, so the listener follows the view's lifetime.
        fm.addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The data fragment is a sibling under the parent's FragmentManager. When it is missing,
        // the page neither listens nor searches.
        final Fragment data = getParentFragmentManager().findFragmentByTag("fragment:dataSearchResult");
        dataFragment = (SearchResultsFragment) data;
        if (dataFragment == null) {
            return;
        }
        dataFragment.addListener(searchListener);
        getResults().registerObserver(resultsObserver);
        // The realtime poll of today's trains shows its delays in the rows as it comes in.
        dataFragment.getRealTimeStore().register(resultsObserver);
        if (detailFragment != null) {
            // A detail restored with the page needs its listener and stores set again, now that
            // the data fragment is known.
            bindDetail();
        }
        if (optionsFragment != null) {
            optionsFragment.setListener(optionsListener);
            optionsFragment.setTripModel(getResults());
        }
        // Results already present are shown without a new search. A search already running in the
        // data fragment is not started twice.
        if (getResults().getMeta() != null) {
            showResults();
        } else if (!dataFragment.isSearching()) {
            startSearch();
        }
    }

    @Override
    public void onStop() {
        // This undoes each registration of onStart, guarded the same way by the null check on the
        // data fragment.
        if (dataFragment != null) {
            dataFragment.removeListener(searchListener);
            getResults().unregisterObserver(resultsObserver);
            dataFragment.getRealTimeStore().unregister(resultsObserver);
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the selection and the search flag are saved. The results themselves stay in the
        // data fragment.
        outState.putString(STATE_SELECTED_FOLDER, selectedFolderId);
        outState.putBoolean(STATE_SEARCH_STARTED, searchStarted);
    }

    @Override
    public void onDestroyView() {
        // Removed here, so that no back-stack change reaches the page once its view is gone.
        getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }
}
