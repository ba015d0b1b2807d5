/*
 * Keeps a train search alive across screen changes and reports each network outcome to the screens
 * that listen. A retained fragment with no view issues search, return-search, paging,
 * folder-detail, booking and exchange requests through the account's ApiClient. Responses fill two
 * static TripRepository objects, one for the outward leg and one for the return leg, and booking
 * progress lives in a static SearchSession keyed by the search id, so both outlive any single
 * fragment instance. Each outcome becomes a local broadcast that ActionReceiver turns into
 * SearchListener calls. After every page of results, a real-time poller refreshes a shared
 * RealTimeState; polling stops in onPause and restarts in onResume.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.analytics.OrderTrackingData;
import com.raldatra.android.analytics.ga.EventAction;
import com.raldatra.android.analytics.ga.EventCategory;
import com.raldatra.android.analytics.ga.EventLabel;
import com.raldatra.android.analytics.ga.GaTracker;
import com.raldatra.android.analytics.ga.GoogleAnalyticsTracker;
import com.raldatra.android.analytics.leanplum.LeanplumVariables;
import com.raldatra.android.app.AccountChangeListener;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.RequestCorrelation;
import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.content.AppReceiver;
import com.raldatra.android.feature.common.api.dto.RealTimeMapper;
import com.raldatra.android.feature.common.api.realtime.RealtimeClient;
import com.raldatra.android.feature.journey_tracker.CarrierWhitelist;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStoreImpl;
import com.raldatra.android.feature.multi_currency.mapper.StoredCurrencyMapper;
import com.raldatra.android.feature.multi_currency.persistence.PreferencesCurrencySettings;
import com.raldatra.android.feature.realtime.DefaultRealTimeChecker;
import com.raldatra.android.feature.realtime.RealTimePoller;
import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.feature.realtime.api.disruption.DisruptionApi;
import com.raldatra.android.feature.realtime.api.disruption.DisruptionMapper;
import com.raldatra.android.feature.realtime.api.disruption.DisruptionRequestBuilder;
import com.raldatra.android.feature.realtime.booking_flow.LegLoader;
import com.raldatra.android.feature.realtime.booking_flow.RealTimeRepository;
import com.raldatra.android.feature.realtime.booking_flow.RealTimeSource;
import com.raldatra.android.feature.realtime.booking_flow.RealTimeState;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.CarrierDocumentRule;
import com.raldatra.android.http.model.Direction;
import com.raldatra.android.http.model.FlexibilityLevel;
import com.raldatra.android.http.model.FormField;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.http.model.request.BookingRequest;
import com.raldatra.android.http.model.request.BookingRequest2;
import com.raldatra.android.http.model.request.ExchangeRequest2;
import com.raldatra.android.http.model.request.Identification;
import com.raldatra.android.http.model.request.KeyValuePair;
import com.raldatra.android.http.model.request.PassengersBookingRequest;
import com.raldatra.android.http.model.request.SearchRequest;
import com.raldatra.android.http.model.request.SeatPreferences;
import com.raldatra.android.http.model.response.BookResponse;
import com.raldatra.android.http.model.response.ExchangeResponse;
import com.raldatra.android.http.model.response.ResponseErrors;
import com.raldatra.android.http.model.response.SearchResponse;
import com.raldatra.android.http.model.response.TripDetailsResponse;
import com.raldatra.android.metadata.Scope;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.model.Order;
import com.raldatra.android.model.SessionStore;
import com.raldatra.android.model.TripRepository;
import com.raldatra.android.sync.task.BookCompletionTask;
import com.raldatra.android.sync.task.CompletionTask;
import com.raldatra.android.sync.task.ExchangeCompletionTask;
import com.raldatra.android.util.CollectionUtils;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.RxUtils;
import com.raldatra.android.util.date.SystemClock2;
import com.raldatra.android.util.scheduler.DefaultSchedulerProvider;
import com.raldatra.android.util.tracking.TrackingContext;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import rx.Single;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Its state is split in two: static members, the result repositories, the real-time store and the
 * current session, outlive this instance, while the calls, callbacks and user choices below are
 * per instance. setRetainInstance keeps the per-instance fields across configuration changes.
 * Callbacks are bound to the activity between onAttach and onDetach.
 */
public class SearchResultsFragment extends BaseFragment2 {
    /**
     * Shared by every instance. clearCaches invalidates it, and so does a failed poll; each
     * successful poll replaces its window.
     */
    private static final RealTimeState realTimeStore = new RealTimeState();
    /**
     * Static, so a recreated fragment sees the same outward results. The callbacks below treat a
     * non-null getMeta() as the sign that a search has been loaded.
     */
    static final TripRepository outwardResults = new TripRepository();

    /**
     * Points at the session for the current search id. It stays null until onCreate finds loaded
     * criteria or the first search response arrives, and SearchSession.clearSession resets it to
     * null. Every status getter reads as "no booking" while it is null.
     */
    private static SearchSession currentSession;
    /**
     * A non-null getMeta() here means a return search has been loaded, and paging and folder
     * responses are then routed here instead of to outwardResults.
     */
    static final TripRepository returnResults = new TripRepository();

    /**
     * Used for both unfiltered and folder-filtered previous-page loads, so only one previous-page
     * request can be tracked at a time.
     */
    private final ApiCallback<SearchResponse> loadPreviousCallback = new ApiCallback<SearchResponse>() {
        @Override
        protected void onRequestFinished(boolean success) {
            // The session may have been cleared while the request was in flight; in that case
            // neither the flag reset nor the broadcast happens.
            if (currentSession != null) {
                // Cleared whatever the outcome, otherwise loadPreviousPageFiltered would refuse
                // every later request.
                currentSession.previousLoading = false;
                if (success) {
                    broadcastAction("com.raldatra.android.action.LOAD_MORE_PREVIOUS_AVAILABLE");
                } else {
                    broadcastAction("com.raldatra.android.action.LOAD_MORE_PREVIOUS_FAILED");
                }
            }
        }

        // Error text is dropped on purpose; listeners learn of a paging failure only through the
        // FAILED broadcast.
        @Override
        public void showToast(String s) {
            // Do nothing
        }

        @Override
        protected void handleResponse(SearchResponse data, Response response) {
            // A page that arrives after the outward repository has lost its criteria is ignored
            // entirely, including the real-time refresh.
            if (outwardResults.getMeta() != null) {
                // Kept so onResume can restart polling on the segments of the most recent page.
                results = data.segments;
                // Routing rule: once a return search has filled returnResults, every page belongs
                // to the return leg; before that, it belongs to the outward leg.
                if (returnResults.getMeta() == null) {
                    outwardResults.load(data);
                } else {
                    returnResults.load(data);
                }
                // Replaces the running poller with one that covers only this page's segments.
                loadRealTimeAvailability(data.segments);
            }
        }
    };

    /**
     * Mirror of loadPreviousCallback for the forward direction, sharing the same routing rule and
     * the same suppressed error text.
     */
    private final ApiCallback<SearchResponse> loadNextCallback = new ApiCallback<SearchResponse>() {
        @Override
        protected void onRequestFinished(boolean success) {
            if (currentSession != null) {
                // Reset here so loadNextPageFiltered accepts the next request, whether this one
                // succeeded or failed.
                currentSession.nextLoading = false;
                if (success) {
                    broadcastAction("com.raldatra.android.action.LOAD_MORE_NEXT_AVAILABLE");
                } else {
                    broadcastAction("com.raldatra.android.action.LOAD_MORE_NEXT_FAILED");
                }
            }

        }

        @Override
        public void showToast(String s) {
            // Do nothing
        }

        @Override
        protected void handleResponse(SearchResponse data, Response response) {
            // Same guard and outward-or-return routing as the previous-page callback.
            if (outwardResults.getMeta() != null) {
                results = data.segments;
                if (returnResults.getMeta() == null) {
                    outwardResults.load(data);
                } else {
                    returnResults.load(data);
                }
                loadRealTimeAvailability(data.segments);
            }
        }
    };

    /**
     * A key is present only while a details request for that folder is in flight; hasFolder relies
     * on this to skip duplicate loads.
     */
    private final Map<String, ApiCallback<TripDetailsResponse>> folderCallbacks
            = new ArrayMap<>();
    /**
     * Kept in step with folderCallbacks by putFolderCall and removeFolder, so that
     * cancelFolderCalls can cancel every pending call.
     */
    private final Map<String, Call<TripDetailsResponse>> folderCalls
            = new ArrayMap<>();

    /**
     * Registered in onCreate and unregistered in onDestroy, so listeners hear broadcasts only
     * during that span.
     */
    private final ActionReceiver notifier = new ActionReceiver();

    /**
     * The initial outward search, completed by outwardCallback; pagedCall below is the return
     * search, completed by returnCallback.
     */
    private Call<SearchResponse> searchCall;
    private Call<SearchResponse> pagedCall;
    private Call<SearchResponse> loadPreviousCall;
    private Call<SearchResponse> loadNextCall;
    private Call<ExchangeResponse> exchangeCall;
    /**
     * Starts as an empty list, so an onResume before any search reaches loadRealTimeAvailability
     * with no segments and starts no poller.
     */
    Collection<TrainSegment> results = Collections.emptyList();
    /**
     * Only passed on to order tracking after a booking attempt.
     */
    private FlexibilityLevel requestMeta;

    /**
     * Read from the fragment arguments in onCreate; it seeds the selection of both repositories
     * and supplies the main passenger id for bookings.
     */
    private Order searchParams;
    /**
     * Set from outside through setOptions. It is dropped to null when a booking or exchange fails
     * with HTTP 400.
     */
    private Map<CarrierDocumentRule, List<Identification>> options;
    private FormField[] passengers;
    private List<KeyValuePair> passengerInfos;
    private String language;

    /**
     * Guards searchTrips and searchReturn together, so at most one of them is in flight.
     * SearchCallback.onRequestFinished clears it.
     */
    private boolean searching;
    private boolean directOnly;
    private boolean includeUnavailable;

    /**
     * The selected folder ids. retryBooking reuses them, and the journey getters look them up in
     * their repositories.
     */
    private String outwardId;
    private String returnId;
    /**
     * Filled from a successful booking response; when it is still null after an attempt, the
     * booking callback builds it from the selected itinerary for tracking.
     */
    private List<Folder> journeys;

    private List<GroupedFolder> searchFilters;

    /**
     * Built in the booking callback from the tracking screen and the resolved station name.
     */
    private TrackingContext trackingEvent;

    private SearchResultsTracker searchTracker;
    /**
     * Its ticks drive the polling: each tick triggers one realTimeRepository.fetch.
     */
    private final RealTimePoller realTimeLoader = new RealTimePoller();
    private RealTimeSource realTimeRepository;
    /**
     * At most one live subscription: it is dropped before each new one, in onPause and in
     * onDestroy.
     */
    private Subscription realTimeSubscription;
    /**
     * Non-null only between onAttach and onDetach. Every method that starts a request dereferences
     * it, so the fragment must be attached at that moment.
     */
    private ApiClient apiClient;
    /**
     * Created in onCreate. Its base-currency ISO code is sent with folder, return-search and
     * paging requests.
     */
    private CurrencyStoreImpl currencyInteractor;

    /**
     * Non-null while post-booking work runs; the completion listener clears it on either outcome.
     */
    private BookCompletionTask bookingTask;
    private ExchangeCompletionTask exchangeTask;

    /**
     * Holds every action that broadcast() sends and ActionReceiver switches on. A new action has
     * to be added both here and there, or its broadcasts never reach the listeners.
     */
    private static IntentFilter createActionFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.raldatra.android.action.SEARCH_RESULT_FAILED");
        filter.addAction("com.raldatra.android.action.SEARCH_RESULT_FAILED_WITH_RETRY");
        filter.addAction("com.raldatra.android.action.LOAD_MORE_PREVIOUS_AVAILABLE");
        filter.addAction("com.raldatra.android.action.LOAD_MORE_PREVIOUS_FAILED");
        filter.addAction("com.raldatra.android.action.LOAD_MORE_NEXT_AVAILABLE");
        filter.addAction("com.raldatra.android.action.LOAD_MORE_NEXT_FAILED");
        filter.addAction("com.raldatra.android.action.GET_FOLDER_SUCCEED");
        filter.addAction("com.raldatra.android.action.GET_FOLDER_FAILED");
        filter.addAction("com.raldatra.android.action.BOOKING_SUCCEED");
        filter.addAction("com.raldatra.android.action.BOOKING_FAILED");
        filter.addAction("com.raldatra.android.action.EXCHANGING_SUCCEED");
        filter.addAction("com.raldatra.android.action.EXCHANGING_FAILED");

        return filter;
    }

    /**
     * Static, so it affects every instance: it empties both repositories and drops the real-time
     * data. cancelAllCalls calls it before cancelling anything.
     */
    public static void clearCaches() {
        outwardResults.clear();
        returnResults.clear();
        realTimeStore.invalidate();
    }

    /**
     * Copies type and message into the session's existing StatusMessage, whose field is final,
     * instead of replacing it. Does nothing without a session. The equals check compares type and
     * message together.
     */
    private void setStatus(StatusMessage status) {
        if (currentSession != null) {
            if (!currentSession.status.equals(status)) {
                currentSession.status.type = status.type;
                currentSession.status.message = status.message;
            }
        }
    }

    /**
     * Stored whatever the current status; getBookingId hides it until the status is
     * BOOKING_SUCCESSFUL.
     */
    private void setBookingId(String id) {
        if (currentSession == null) {
            return;
        }
        currentSession.confirmationId = id;
    }

    private void setTicketId(String id) {
        if (currentSession == null) {
            return;
        }
        currentSession.ticketId = id;
    }

    /**
     * Session accounts use the first station name from the booking response and fall back to the
     * tracking label when that list is null or empty. Every other account always gets the tracking
     * label.
     */
    private String resolveStationName(BookResponse data) {
        if (getAccount().isSessionAccount()) {
            List<Station> stations = data.stations;
            if (CollectionUtils.isNullOrEmpty(stations)) {
                return getTrackingLabel();
            }
            return stations.get(0).name;
        }
        return getTrackingLabel();
    }

    /**
     * Broadcast with no extras and a null error.
     */
    private void broadcastAction(String action) {
        broadcast(action, null, null);
    }

    private void broadcastActionWithBundle(String action, Bundle extras) {
        broadcast(action, extras, null);
    }

    /**
     * The message travels in the ERROR extra; the failure listener methods receive it as their
     * argument.
     */
    private void broadcastError(String action, String message) {
        broadcast(action, null, message);
    }

    /**
     * replaceExtras swaps in the given bundle; with null it leaves no extras. The ERROR extra is
     * then added even when null, so receivers read null for it. The order matters, because calling
     * replaceExtras afterwards would wipe the error.
     */
    private void broadcast(String action, Bundle extras, String error) {
        final Intent intent = new Intent(action)
                .replaceExtras(extras)
                .putExtra("com.raldatra.android.extra.ERROR", error);

        // Uses the activity as the context, so a broadcast is only made while the fragment has
        // one.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * One callback per folder id, so that completion can remove its own map entry and report which
     * folder finished.
     */
    private ApiCallback<TripDetailsResponse> createFolderCallback(final String folderId) {
        return new ApiCallback<TripDetailsResponse>() {
            @Override
            protected void onRequestFinished(boolean success) {
                // The entry is removed before broadcasting, so a listener that reacts by calling
                // loadFolder again sees hasFolder false and gets a fresh request.
                removeFolder(folderId);
                Bundle folderInfo = new Bundle();
                // Both outcomes carry the folder id so that ActionReceiver can hand it to
                // onFolderLoaded or onFolderFailed.
                folderInfo.putString("com.raldatra.android.extra.FOLDER_ID", folderId);
                if (success) {
                    broadcastActionWithBundle(
                            "com.raldatra.android.action.GET_FOLDER_SUCCEED", folderInfo);
                } else {
                    broadcastActionWithBundle(
                            "com.raldatra.android.action.GET_FOLDER_FAILED", folderInfo);
                }
            }

            @Override
            public void showToast(String s) {
                // Do nothing
            }

            @Override
            protected void handleResponse(TripDetailsResponse data, Response response) {
                // Same routing as paging: details merge into returnResults once a return search is
                // loaded, into outwardResults before that, and nowhere if no outward criteria
                // exist.
                if (outwardResults.getMeta() != null) {
                    if (returnResults.getMeta() == null) {
                        outwardResults.mergeTripDetails(data);
                    } else {
                        returnResults.mergeTripDetails(data);
                    }
                }
            }
        };
    }

    /**
     * errorMessage is captured in showToast and badRequest in shouldShowApiError;
     * onRequestFinished reads both to build the failure status, the FAILED broadcast and the
     * tracking data.
     */
    private final ApiCallback<BookResponse> bookingCallback = new ApiCallback<BookResponse>() {
        private String errorMessage;
        private boolean badRequest;

        @Override
        protected void onRequestFinished(boolean success) {
            // A success is not reported here; it is reported later by bookingTaskListener once
            // BookCompletionTask finishes.
            if (!success) {
                // When the booking request was rejected, we forget the options provided
                if (badRequest) {
                    // HTTP 400 marks the request as rejected, so the stored document options are
                    // dropped and must be set again before another attempt.
                    options = null;
                }
                // The message comes from showToast and may be null if no error text was delivered.
                setStatus(new StatusMessage(StatusMessage.BOOKING_FAILED, errorMessage));
                broadcastError("com.raldatra.android.action.BOOKING_FAILED", errorMessage);
            }

            // Track

            if (outwardResults.getMeta() == null) {
                // Without outward criteria there is no repository to describe the order, so
                // tracking is skipped for both success and failure.
                return;
            }
            // Uses the outward repository when its criteria carry an id, otherwise the return
            // repository.
            TripRepository repo = outwardResults.getMeta().id != null
                    ? outwardResults
                    : returnResults;

            // When no folders came back, for example after a failure, a one-element list is built
            // from the selected itinerary: the outward id if set, else the return id.
            if (journeys == null) {
                journeys = new ArrayList<>();
                Folder journey = repo.getItinerary(
                        getOutwardId() != null
                                ? getOutwardId()
                                : getReturnId());
                journeys.add(journey);
            }

            // One record per attempt, carrying the success flag and error text together with
            // filters, journeys and search options.
            final OrderTrackingData data = new OrderTrackingData(
                    trackingEvent,
                    searchFilters,
                    journeys,
                    repo,
                    requestMeta,
                    directOnly,
                    includeUnavailable,
                    success,
                    errorMessage);
            GoogleAnalyticsTracker.getInstance(getApplicationContext()).trackOrderIntent(data);
        }

        // Records whether the status was exactly 400 before delegating, so that onRequestFinished
        // can tell a rejection from other failures.
        @Override
        protected boolean shouldShowApiError(ResponseErrors errors, Response response) {
            badRequest = response.code() == 400;
            return super.shouldShowApiError(errors, response);
        }

        // Keeps the text instead of showing it; the failure status and broadcast use it.
        @Override
        public void showToast(String s) {
            errorMessage = s;
        }

        // Stores the confirmation id and tracking context, then hands the response to
        // BookCompletionTask. Status and broadcast wait for that task's listener.
        @Override
        protected void handleResponse(BookResponse data, Response response) {
            final Account2 account = getApp().getAccount();

            // The confirmation id (the order's) is stored, and getBookingId() returns it only once
            // the status is BOOKING_SUCCESSFUL.
            setBookingId(data.book.id);

            // Must be set before onRequestFinished reads it for the order tracking.
            trackingEvent = new TrackingContext(
                    getTrackingScreen(),
                    resolveStationName(data));

            // Replaces any earlier journeys, so tracking uses the folders of this response.
            journeys = data.folders;
            GoogleAnalyticsTracker.getInstance(getApplicationContext()).trackAddToCart(resolveStationName(data), data);
            // Book complete tasks
            bookingTask = new BookCompletionTask(getApplicationContext(), account, bookingTaskListener);
            // The task reports to bookingTaskListener, which clears this field.
            bookingTask.execute(data);
        }
    };

    /**
     * Final step of a booking. The status is set before the broadcast, so listeners that query
     * isBookingSucceeded or getBookingId at that moment see the new state.
     */
    private final CompletionTask.CompletionListener bookingTaskListener = new CompletionTask.CompletionListener() {
        @Override
        public void onFailure() {
            bookingTask = null;
            setStatus(new StatusMessage(StatusMessage.BOOKING_FAILED));
            broadcastAction("com.raldatra.android.action.BOOKING_FAILED");
        }

        @Override
        public void onSuccess() {
            bookingTask = null;
            setStatus(new StatusMessage(StatusMessage.BOOKING_SUCCESSFUL));
            broadcastAction("com.raldatra.android.action.BOOKING_SUCCEED");
        }
    };

    /**
     * Same error capture as bookingCallback, with no analytics. A failure reuses the
     * BOOKING_FAILED status, so getErrorMessage covers exchanges as well.
     */
    private final ApiCallback<ExchangeResponse> exchangeCallback = new ApiCallback<ExchangeResponse>() {
        private String errorMessage;
        private boolean badRequest;

        @Override
        protected void onRequestFinished(boolean success) {
            if (!success) {
                // When the exchange request was rejected, we forget the options provided

                if (badRequest) {
                    // As with bookings, a 400 drops the stored document options.
                    options = null;
                }
                setStatus(new StatusMessage(StatusMessage.BOOKING_FAILED, errorMessage));
                broadcastError("com.raldatra.android.action.EXCHANGING_FAILED", errorMessage);
            }
        }

        @Override
        protected boolean shouldShowApiError(ResponseErrors errors, Response response) {
            badRequest = response.code() == 400;
            return super.shouldShowApiError(errors, response);
        }

        @Override
        public void showToast(String s) {
            errorMessage = s;
        }

        @Override
        protected void handleResponse(ExchangeResponse data, Response response) {
            // Exposed by getTicketId only once the status reaches BOOKING_SUCCESSFUL.
            setTicketId(data.exchange.id);
            exchangeTask = new ExchangeCompletionTask(
                    getApplicationContext(),
                    getApp().getAccount(),
                    exchangeTaskListener);
            // Completion is reported through exchangeTaskListener, not here.
            exchangeTask.execute(data);
        }
    };

    /**
     * Shares the booking status values: a finished exchange sets BOOKING_SUCCESSFUL, which is what
     * isBookingSucceeded and getTicketId check.
     */
    private final CompletionTask.CompletionListener exchangeTaskListener = new CompletionTask.CompletionListener() {
        @Override
        public void onFailure() {
            exchangeTask = null;
            setStatus(new StatusMessage(StatusMessage.BOOKING_FAILED));
            broadcastAction("com.raldatra.android.action.EXCHANGING_FAILED");
        }

        @Override
        public void onSuccess() {
            exchangeTask = null;
            setStatus(new StatusMessage(StatusMessage.BOOKING_SUCCESSFUL));
            broadcastAction("com.raldatra.android.action.EXCHANGING_SUCCEED");
        }
    };

    /**
     * The Order travels as a parcelable argument under "arg:searchParams", which onCreate reads
     * back; without it onCreate has no search parameters.
     */
    public static SearchResultsFragment newInstance(Order order) {
        final SearchResultsFragment fragment = new SearchResultsFragment();
        final Bundle params = new Bundle();
        params.putParcelable("arg:searchParams", order);
        fragment.setArguments(params);
        return fragment;
    }

    public FormField[] getPassengers() {
        return passengers;
    }

    public List<KeyValuePair> getPassengerInfos() {
        return passengerInfos;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Returns the static repository, so every instance returns the same object.
     */
    public TripRepository getOutwardResults() {
        return outwardResults;
    }

    public TripRepository getReturnResults() {
        return returnResults;
    }

    public void setSearchFilters(List<GroupedFolder> searchFilters) {
        this.searchFilters = searchFilters;
    }

    public RealTimeState getRealTimeStore() {
        return realTimeStore;
    }

    public Map<CarrierDocumentRule, List<Identification>> getOptionsMap() {
        return options;
    }

    /**
     * False while there is no session.
     */
    public boolean isBookingSucceeded() {
        return currentSession != null && currentSession.status.type == StatusMessage.BOOKING_SUCCESSFUL;
    }

    public boolean isBookingInProgress() {
        return currentSession != null && currentSession.status.type == StatusMessage.BOOKING_IN_PROGRESS;
    }

    /**
     * Only while the status is BOOKING_FAILED; the message can still be null when the failure came
     * from a completion task.
     */
    public String getErrorMessage() {
        return currentSession != null && currentSession.status.type == StatusMessage.BOOKING_FAILED
                ? currentSession.status.message
                : null;
    }

    /**
     * Null until the status is BOOKING_SUCCESSFUL, even if a confirmation id has been stored.
     */
    public String getBookingId() {
        return currentSession != null && currentSession.status.type == StatusMessage.BOOKING_SUCCESSFUL
                ? currentSession.confirmationId
                : null;
    }

    public String getTicketId() {
        return currentSession != null && currentSession.status.type == StatusMessage.BOOKING_SUCCESSFUL
                ? currentSession.ticketId
                : null;
    }

    /**
     * Both maps have to be written together; hasFolder reads one and cancelFolderCalls iterates
     * the other.
     */
    public void putFolderCall(String folderId, ApiCallback<TripDetailsResponse> callback, Call<TripDetailsResponse> call) {
        folderCallbacks.put(folderId, callback);
        folderCalls.put(folderId, call);
    }

    /**
     * Drops the bookkeeping only; it does not cancel the call.
     */
    public void removeFolder(String folderId) {
        folderCallbacks.remove(folderId);
        folderCalls.remove(folderId);
    }

    public String getOutwardId() {
        return outwardId;
    }

    /**
     * Looks up the selected outward id in the static outward repository.
     */
    public Folder getOutwardJourney() {
        return outwardResults.getItinerary(outwardId);
    }

    public String getReturnId() {
        return returnId;
    }

    public Folder getReturnJourney() {
        return returnResults.getItinerary(returnId);
    }

    /**
     * A key in the callback map marks a request in flight for that folder.
     */
    public boolean hasFolder(String folderId) {
        return folderCallbacks.containsKey(folderId);
    }

    /**
     * False while there is no session.
     */
    public boolean isLoadingNext() {
        return currentSession != null && currentSession.nextLoading;
    }

    public boolean isLoadingPrevious() {
        return currentSession != null && currentSession.previousLoading;
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Null or already registered listeners are ignored by ActionReceiver.
     */
    public void addListener(SearchListener listener) {
        notifier.addListener(listener);
    }

    public void removeListener(SearchListener listener) {
        notifier.removeListener(listener);
    }

    /**
     * A retained fragment is reattached to each new activity while its requests keep running, so
     * every callback, including pending folder callbacks, is rebound here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken from the account on every attach and released in onDetach.
        apiClient = getAccount().getApiClient();

        outwardCallback.attach(activity);
        returnCallback.attach(activity);
        loadPreviousCallback.attach(activity);
        loadNextCallback.attach(activity);
        attachFolderCallbacks(activity);
        bookingCallback.attach(activity);
        exchangeCallback.attach(activity);
    }

    /**
     * Thanks to setRetainInstance this runs once per fragment, not once per activity recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currencyInteractor = new CurrencyStoreImpl(
                new PreferencesCurrencySettings(
                        AppPreferences.getInstance(getContext()),
                        new Gson()),
                new StoredCurrencyMapper());

        // The arguments must contain the Order; both repositories are given it as their selection.
        searchParams = getArguments().getParcelable("arg:searchParams");
        outwardResults.setSelection(searchParams);
        returnResults.setSelection(searchParams);
        // A session can only be keyed once criteria exist; otherwise SearchCallback creates it
        // from the first search response.
        final SearchResponse.SearchCriteria criteria = outwardResults.getMeta();
        if (criteria != null) {
            currentSession = SearchSession.getOrCreate(criteria.id);
        }
        // Paired with unregisterReceiver in onDestroy, so the receiver lives as long as the
        // fragment, not the activity.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notifier, createActionFilter());

        setRetainInstance(true);

        // The real-time pipeline: LegLoader picks which legs to check, using the shared clock and
        // a carrier whitelist built from a comma-separated variable, and DisruptionApi queries
        // them through the realtime client.
        final RealtimeClient realtimeClient = RealtimeClient.getInstance(getCaptainActivity().getApplicationContext(),
                getAccount().getAuthToken());
        final SystemClock2 systemClock = new SystemClock2();
        realTimeRepository = new RealTimeRepository(
                new LegLoader(
                        new DefaultRealTimeChecker(systemClock),
                        systemClock,
                        new CarrierWhitelist(LeanplumVariables.journeyTrackerCarriersCommaSeparated)),
                new DisruptionApi(
                        realtimeClient.getApi(),
                        new DisruptionMapper(new RealTimeMapper()),
                        new DisruptionRequestBuilder()));

        // The passenger count comes from the session store for session accounts and from the
        // order's passenger ids otherwise.
        searchTracker = new SearchResultsTracker(
                new GaTracker(requireContext()),
                searchParams.firstName,
                searchParams.arrivalCode,
                searchParams.departureDate,
                (getAccount().isSessionAccount()
                        ? SessionStore.getInstance().getSessions()
                        : searchParams.passengerIds).size(),
                LocaleUtils.getLocale(requireContext()).getLanguage(),
                CurrencyFactory.createCurrencyListInteractor(requireContext())
                        .getBaseCurrency()
                        .isoCode
        );
    }

    /**
     * The receiver is unregistered first, so the GET_FOLDER_FAILED broadcasts from
     * cancelFolderCalls do not reach this fragment's listeners.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notifier);
        cancelFolderCalls();
        RxUtils.unsubscribeIfNeeded(realTimeSubscription);
        // The session survives a rotation and is discarded only when the activity is finishing;
        // clear() also resets currentSession to null.
        if (getActivity().isFinishing() && currentSession != null) {
            currentSession.clear();
        }
        super.onDestroy();
    }

    /**
     * After this, any method that starts a request cannot run until the next onAttach sets
     * apiClient again.
     */
    @Override
    public void onDetach() {
        apiClient = null;
        outwardCallback.detach();
        returnCallback.detach();
        loadPreviousCallback.detach();
        loadNextCallback.detach();
        detachFolderCallbacks();
        bookingCallback.detach();
        exchangeCallback.detach();

        super.onDetach();
    }

    /**
     * Rebinds callbacks of folder requests that are still running.
     */
    private void attachFolderCallbacks(Activity activity) {
        for (ApiCallback<TripDetailsResponse> callback : folderCallbacks.values()) {
            callback.attach(activity);
        }
    }

    private void detachFolderCallbacks() {
        for (ApiCallback<TripDetailsResponse> callback : folderCallbacks.values()) {
            callback.detach();
        }
    }

    /**
     * Each pending call is cancelled and reported as GET_FOLDER_FAILED with its id. Both maps are
     * cleared after the loop, not inside it, to avoid changing a map while iterating over it.
     */
    public void cancelFolderCalls() {
        for (Map.Entry<String, Call<TripDetailsResponse>> entry : folderCalls.entrySet()) {
            entry.getValue().cancel();

            final Bundle folderInfo = new Bundle();
            folderInfo.putString("com.raldatra.android.extra.FOLDER_ID", entry.getKey());
            broadcastActionWithBundle("com.raldatra.android.action.GET_FOLDER_FAILED", folderInfo);
        }

        folderCallbacks.clear();
        folderCalls.clear();
    }

    /**
     * Only acts on directions the session marks as loading, and broadcasts FAILED for each one.
     * The loading flags themselves are not changed here.
     */
    public void cancelPendingLoads() {
        if (currentSession != null && currentSession.previousLoading) {
            if (loadPreviousCall != null) {
                loadPreviousCall.cancel();
                loadPreviousCall = null;
            }
            broadcastAction("com.raldatra.android.action.LOAD_MORE_PREVIOUS_FAILED");
        }
        if (currentSession != null && currentSession.nextLoading) {
            if (loadNextCall != null) {
                loadNextCall.cancel();
                loadNextCall = null;
            }
            broadcastAction("com.raldatra.android.action.LOAD_MORE_NEXT_FAILED");
        }
    }

    /**
     * Clears the shared caches first, then cancels and forgets every tracked search, paging and
     * exchange call, and finally the folder calls.
     */
    public void cancelAllCalls() {
        clearCaches();
        if (searchCall != null) {
            searchCall.cancel();
            searchCall = null;
        }
        if (pagedCall != null) {
            pagedCall.cancel();
            pagedCall = null;
        }
        if (loadPreviousCall != null) {
            loadPreviousCall.cancel();
            loadPreviousCall = null;
        }
        if (loadNextCall != null) {
            loadNextCall.cancel();
            loadNextCall = null;
        }
        if (exchangeCall != null) {
            exchangeCall.cancel();
            exchangeCall = null;
        }
        cancelFolderCalls();
    }

    public void setOptions(Map<CarrierDocumentRule, List<Identification>> options) {
        this.options = options;
    }

    public void setPassengers(FormField[] fields, String language) {
        this.passengers = fields;
        this.language = language;
    }

    public void setPassengerInfos(List<KeyValuePair> passengerInfos) {
        this.passengerInfos = passengerInfos;
    }

    /**
     * Returning null makes this a fragment without a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void setIncludeUnavailable(boolean includeUnavailable) {
        this.includeUnavailable = includeUnavailable;
    }

    public void setOutwardId(String outwardId) {
        this.outwardId = outwardId;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public void setDirectOnly(boolean directOnly) {
        this.directOnly = directOnly;
    }

    public void setRequestMeta(FlexibilityLevel requestMeta) {
        this.requestMeta = requestMeta;
    }

    /**
     * Skipped when a request for that folder is already in flight. The callback is registered
     * before enqueueing, so hasFolder is already true while the call runs.
     */
    public void loadFolder(String searchId, String folderId, Direction direction) {
        if (!hasFolder(folderId)) {
            final ApiCallback<TripDetailsResponse> callback = createFolderCallback(folderId);
            final Call<TripDetailsResponse> call =
                    apiClient.getFolder(
                        searchId,
                        folderId,
                        direction,
                        currencyInteractor.getBaseCurrency().isoCode);
            putFolderCall(folderId, callback, call);
            call.enqueue(callback);
        }
    }

    /**
     * Ignored while any search is running; outwardCallback clears the flag.
     */
    public void searchTrips(SearchRequest request) {
        if (!searching) {
            searching = true;
            searchCall = apiClient.searchTrains(request);
            searchCall.enqueue(outwardCallback);
        }
    }

    /**
     * The journey names of the chosen outward folder are sent so the server can return matching
     * return trips.
     */
    public void searchReturn(String searchId, String folderId) {
        if (!searching) {
            searching = true;
            // Same request-per-time rule as searchTrips; the response goes to returnCallback.
            final Map<String, String> journeys = outwardResults.getJourneyNamesFor(folderId);
            pagedCall = apiClient.getOutwardFolderResults(
                    searchId,
                    folderId,
                    journeys,
                    currencyInteractor.getBaseCurrency().isoCode);
            pagedCall.enqueue(returnCallback);
        }
    }

    public void loadNextPage(String searchId) {
        loadNextPageFiltered(searchId, null);
    }

    /**
     * Needs a session and no next-page load already running. A null folderId pages the whole
     * search; otherwise it pages that folder's return results.
     */
    public void loadNextPageFiltered(String searchId, String folderId) {
        if (currentSession != null && !currentSession.nextLoading) {
            if(folderId == null) {
                loadNextCall = apiClient.getNextSearchResults(
                        searchId,
                        currencyInteractor.getBaseCurrency().isoCode);
            } else {
                final Map<String, String> journeys = outwardResults.getJourneyNamesFor(folderId);
                loadNextCall = apiClient.getNextFolderResults(
                        searchId,
                        folderId,
                        journeys,
                        currencyInteractor.getBaseCurrency().isoCode);
            }
            loadNextCall.enqueue(loadNextCallback);
            // Set after enqueueing; loadNextCallback clears it when the request finishes.
            currentSession.nextLoading = true;
        }
    }

    public void loadPreviousPage(String searchId) {
        loadPreviousPageFiltered(searchId, null);
    }

    /**
     * Mirror of loadNextPageFiltered for earlier results, guarded by previousLoading.
     */
    public void loadPreviousPageFiltered(String searchId, String folderId) {
        if (currentSession != null && !currentSession.previousLoading) {
            if(folderId == null) {
                loadPreviousCall = apiClient.getPreviousSearchResults(
                        searchId,
                        currencyInteractor.getBaseCurrency().isoCode);
            } else {
                final Map<String, String> journeys = outwardResults.getJourneyNamesFor(folderId);
                loadPreviousCall = apiClient.getPreviousFolderResults(
                        searchId,
                        folderId,
                        journeys,
                        currencyInteractor.getBaseCurrency().isoCode);
            }
            loadPreviousCall.enqueue(loadPreviousCallback);
            currentSession.previousLoading = true;
        }
    }

    /**
     * Attempt booking again.
     */
    public void retryBooking() {
        // Reuses the stored folder ids and sends no document selection.
        startBooking(outwardId, returnId, null);
    }

    /**
     * Attempt booking of the outward folder only.
     *
     * @param outward The outward folder id.
     */
    public void startOutwardBooking(String outward, Map<Scope, List<Identification>> appliedDocumentSelection) {
        // The inward id is null, so no return folder is booked.
        startBooking(outward, null, appliedDocumentSelection);
    }

    /**
     * Attempt booking. If <code>inward</code> is provided, the outward and return are booked
     * in the same request.
     *
     * @param outward  The id of the folder to purchase as an outward trip
     * @param inward   The id of the folder to purchase as a return trip
     */
    public void startBooking(String outward, String inward, Map<Scope, List<Identification>> appliedDocumentSelection) {
        // Requires a session and no booking already in progress. For example, a second call while
        // the status is 2 (in progress) returns without sending anything.
        if (currentSession != null && currentSession.status.type != StatusMessage.BOOKING_IN_PROGRESS) {
            // Pending paging is cancelled so no page can arrive during the booking.
            cancelPendingLoads();
            setStatus(new StatusMessage(StatusMessage.BOOKING_IN_PROGRESS));

            final BookingRequest.BookingRequestBuilder request;
            // Session accounts build a BookingRequest2 from the session store's focus, reminders
            // and highlight; other accounts build a passenger request carrying the document
            // selection and management information when present.
            if(getAccount().isSessionAccount()) {
                final BookingRequest2.Builder sessionRequest = BookingRequest2.builder();
                request = sessionRequest;
                final SessionStore sessions = SessionStore.getInstance();
                final RequestCorrelation.Correlation correlation = new RequestCorrelation(getContext())
                        .getCorrelation();

                sessionRequest.setUser(
                        sessions.getFocus(),
                        correlation.source,
                        correlation.correlationKey);
                sessionRequest.addPassengers(sessions.getReminders(), sessions.getHighlight());
            } else {
                final PassengersBookingRequest.PassengersBookingRequestBuilder passengersRequest = PassengersBookingRequest.builder();
                if(appliedDocumentSelection != null) {
                    passengersRequest.setDocumentSelection(appliedDocumentSelection);
                }

                if (passengerInfos != null && !passengerInfos.isEmpty()) {
                    passengersRequest.setManagementInformation(passengerInfos);
                }
                request = passengersRequest;
            }

            // This local map shadows the options field; it collects the seat preferences of the
            // chosen outward itinerary and, for a return trip, of the inward one.
            final Map<String, SeatPreferences> options = new HashMap<>();
            final TripRepository repository = outwardResults;
            // The search id always comes from the outward criteria, even when an inward folder is
            // booked.
            request.setSearchId(repository.getMeta().id);
            request.setOutwardFolderId(outward);
            options.putAll(repository.getPrices(repository.getItinerary(outward)));

            if (inward != null) {
                request.setInwardFolderId(inward);
                options.putAll(returnResults.getPrices(returnResults.getItinerary(inward)));
            }

            request.setOptions(options);
            request.setMainPassengerId(searchParams.mainPassengerId);

            // The call is enqueued without being kept in a field; bookingCallback handles the
            // result.
            final Call<BookResponse> call = apiClient.bookTrip(request.build());
            call.enqueue(bookingCallback);
        }
    }

    public void startExchangeOutward(String pnrId, String pnrRevision,
                                     TravelDocumentDirection part, String outward,
                                     Map<Scope, List<Identification>> appliedDocumentSelection) {
        startExchange(pnrId, pnrRevision, part, outward, null, appliedDocumentSelection);
    }

    /**
     * Attempt exchange. If <code>inward</code> is provided, the outward and return are exchanged
     * in the same request.
     *
     * @param pnrId         Id of PNR
     * @param pnrRevision   Revision of PNR
     * @param part          What PNR part is exchanged
     * @param outward       The id of the folder to purchase as an outward trip
     * @param inward        The id of the folder to purchase as a return trip
     */
    public void startExchange(String pnrId, String pnrRevision,
                              TravelDocumentDirection part, String outward,
                              String inward, Map<Scope, List<Identification>> appliedDocumentSelection) {
        // Same guard as startBooking: a session must exist and no booking or exchange may be in
        // progress.
        if (currentSession != null && currentSession.status.type != StatusMessage.BOOKING_IN_PROGRESS) {
            cancelPendingLoads();
            setStatus(new StatusMessage(StatusMessage.BOOKING_IN_PROGRESS));

            final ExchangeRequest2.ExchangeRequestBuilder request = ExchangeRequest2.builder()
                    .setSearchId(outwardResults.getMeta().id)
                    .setPnrId(pnrId)
                    .setPnrRevision(pnrRevision)
                    .setPart(part)
                    .setOutwardFolderId(outward);

            final TripRepository outwardRepository = outwardResults;
            // Unlike startBooking, the inward preferences are added straight into the map that
            // getPrices returned.
            final Map<String, SeatPreferences> options = outwardRepository.getPrices(outwardRepository.getItinerary(outward));

            if (inward != null) {
                request.setInwardFolderId(inward);
                final TripRepository returnRepository = returnResults;
                options.putAll(returnRepository.getPrices(returnRepository.getItinerary(inward)));
            }
            if(appliedDocumentSelection != null) {
                request.setDocumentSelection(appliedDocumentSelection);
            }
            request.setOptions(options);
            exchangeCall = apiClient.createExchange(request.build());
            exchangeCall.enqueue(exchangeCallback);
        }
    }

    /**
     * Passes the label to the search tracker built in onCreate.
     */
    public void trackEvent(EventLabel sequenceFinished) {
        searchTracker.trackResultsReturned(sequenceFinished);
    }

    private final SearchCallback outwardCallback = new OutwardSearchCallback();

    private final SearchCallback returnCallback = new ReturnSearchCallback();

    /**
     * Common completion for the outward and return searches: it clears searching, turns network
     * errors and other errors into two different broadcasts, and creates the session from the
     * response when none exists yet.
     */
    abstract class SearchCallback extends ApiCallback<SearchResponse> {
        @Override
        protected void onRequestFinished(boolean success) {
            searching = false;
        }

        @Override
        protected boolean shouldShowNetworkError(IOException error) {
            // The network-error text is only resolved while attached; otherwise the broadcast
            // carries a null message.
            String message = getActivity() != null
                    ? getString(R.string.ui_errors_http_noNetwork)
                    : null;
            broadcastError("com.raldatra.android.action.SEARCH_RESULT_FAILED_WITH_RETRY", message);
            // Returns false once it has broadcast, so the retry broadcast is the report made here
            // for a network error.
            return false;
        }

        @Override
        public void showToast(String s) {
            broadcastError("com.raldatra.android.action.SEARCH_RESULT_FAILED", s);
        }

        @Override
        protected void handleResponse(SearchResponse data, Response response) {
            // The first response supplies the search id that keys the session.
            if (currentSession == null) {
                currentSession = SearchSession.getOrCreate(data.search.id);
            }
        }
    }

    /**
     * The super call runs first so the session exists before the outward results are stored.
     */
    class OutwardSearchCallback extends SearchCallback {
        @Override
        protected void handleResponse(SearchResponse data, Response response) {
            super.handleResponse(data, response);

            results = data.segments;

            outwardResults.load(data);
            loadRealTimeAvailability(data.segments);
        }
    }

    /**
     * Same flow as the outward search, but stores the results in returnResults, which from then on
     * routes paging and folder details to the return leg.
     */
    class ReturnSearchCallback extends SearchCallback {
        @Override
        protected void handleResponse(SearchResponse data, Response response) {
            super.handleResponse(data, response);

            results = data.segments;

            returnResults.load(data);
            loadRealTimeAvailability(data.segments);
        }
    }

    /* Real time events */
    final void loadRealTimeAvailability(final Collection<TrainSegment> segments) {
        // Does nothing for an empty collection or when the realTimeInBookingFlowEnabled flag is
        // off; in that case any running poller is left as it is.
        if (!segments.isEmpty() && LeanplumVariables.realTimeInBookingFlowEnabled) {
            DefaultSchedulerProvider schedulerProvider = DefaultSchedulerProvider.getInstance();
            // Keeps a single poller, so only the newest segments are polled.
            RxUtils.unsubscribeIfNeeded(realTimeSubscription);
            // Each tick fetches on the io scheduler; results are observed on the main thread
            // before the store is updated.
            realTimeSubscription = realTimeLoader.ticks(schedulerProvider.io())
                    .flatMapSingle(new Func1<Long, Single<RealTimeWindow>>() {
                        @Override
                        public Single<RealTimeWindow> call(Long aLong) {
                            return realTimeRepository.fetch(segments);
                        }
                    })
                    .observeOn(schedulerProvider.mainThread())
                    .subscribe(new Action1<RealTimeWindow>() {
                           @Override
                           public void call(RealTimeWindow realTimeWindow) {
                               // Every window replaces the stored one, and each poll also records
                               // whether real-time data was offered.
                               realTimeStore.setRealTime(realTimeWindow);

                               GoogleAnalyticsTracker
                                       .getInstance(getContext())
                                       .trackEvent(
                                               EventCategory.REAL_TIME,
                                               !realTimeWindow.isNotEmpty()
                                                       ? EventAction.NOT_OFFERED
                                                       : EventAction.OFFERED);
                           }
                       },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // An error ends the Rx subscription, so polling stops until
                                    // the next loadRealTimeAvailability call, for example from
                                    // onResume.
                                    realTimeStore.invalidate();
                                }
                            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the screen is not visible.
        RxUtils.unsubscribeIfNeeded(realTimeSubscription);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling on the last received segments; with the initial empty list nothing
        // starts.
        loadRealTimeAvailability(results);
    }

    /**
     * Listener of events that occur during searches.
     */
    public interface SearchListener {
        /**
         * Each method corresponds to one broadcast action in createActionFilter. The failure
         * methods for booking, exchange and search get the ERROR extra, and the folder methods get
         * the folder id.
         */
        void onBookingFailed(String message);

        void onBookingSucceeded();

        void onExchangeSucceeded();

        void onExchangeFailed(String message);

        void onFolderLoaded(String folderId);

        void onFolderFailed(String folderId);

        void onNextLoaded();

        void onNextFailed();

        void onPreviousLoaded();

        void onPreviousFailed();

        void onSearchFailed(String error);

        void onSearchFailedWithRetry(String error);

    }

    /**
     * An empty implementation of SearchListener for easy overriding.
     */
    public static class SearchListenerAdapter implements SearchListener {

        /**
         * Every method is empty, so a subclass overrides only the events it needs.
         */
        @Override
        public void onBookingFailed(String message) {

        }

        @Override
        public void onBookingSucceeded() {

        }

        @Override
        public void onExchangeFailed(String message) {

        }

        @Override
        public void onExchangeSucceeded() {

        }

        @Override
        public void onFolderLoaded(String folderId) {

        }

        @Override
        public void onFolderFailed(String folderId) {

        }

        @Override
        public void onNextLoaded() {

        }

        @Override
        public void onNextFailed() {

        }

        @Override
        public void onPreviousLoaded() {

        }

        @Override
        public void onPreviousFailed() {

        }

        @Override
        public void onSearchFailed(String error) {

        }

        @Override
        public void onSearchFailedWithRetry(String error) {

        }

    }

    /**
     * Static nested class, so it holds no reference to the fragment. It only forwards broadcast
     * intents to the registered listeners.
     */
    private static final class ActionReceiver extends AppReceiver {
        private static final String NOTIFIER_TAG = Logger.truncateTag("NotifierReceiver");

        /**
         * Holds each listener at most once; addListener and removeListener keep it that way.
         */
        private List<SearchListener> listeners = new ArrayList<>(2);

        public ActionReceiver() {
            super(NOTIFIER_TAG);
        }

        public void addListener(SearchListener listener) {
            // The contains check prevents one listener from being called twice for the same
            // broadcast.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(SearchListener listener) {
            if (listener != null && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }

        /**
         * Returns early for a null intent, a null action or an empty listener list. Actions
         * outside the switch are ignored.
         */
        @Override
        public void handleReceive(AccountChangeListener listener, Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (listeners.isEmpty()) {
                return;
            }

            // Both extras are read for every action. The error is null unless broadcastError was
            // used, and the folder id is only set for folder broadcasts.
            String error = intent.getStringExtra("com.raldatra.android.extra.ERROR");
            String folderId = intent.getStringExtra("com.raldatra.android.extra.FOLDER_ID");
            switch (action) {
                // Sent by SearchCallback for network errors, with a message only if the fragment
                // was attached.
                case "com.raldatra.android.action.SEARCH_RESULT_FAILED_WITH_RETRY":
                    for (SearchListener outerListener : listeners) {
                        if (outerListener != null) {
                            outerListener.onSearchFailedWithRetry(error);
                        }
                    }
                    break;

                // Sent from SearchCallback.showToast with the API error text.
                case "com.raldatra.android.action.SEARCH_RESULT_FAILED":
                    for (SearchListener outerListener : listeners) {
                        if (outerListener != null) {
                            outerListener.onSearchFailed(error);
                        }
                    }
                    break;

                // Sent when a previous-page request succeeds.
                case "com.raldatra.android.action.LOAD_MORE_PREVIOUS_AVAILABLE":
                    for (SearchListener outerListener : listeners) {
                        if (outerListener != null) {
                            outerListener.onPreviousLoaded();
                        }
                    }
                    break;

                // Sent by loadPreviousCallback on failure and by cancelPendingLoads.
                case "com.raldatra.android.action.LOAD_MORE_PREVIOUS_FAILED":
                    for (SearchListener outerListener : listeners) {
                        if (outerListener != null) {
                            outerListener.onPreviousFailed();
                        }
                    }
                    break;

                // Sent when a next-page request succeeds.
                case "com.raldatra.android.action.LOAD_MORE_NEXT_AVAILABLE":
                    for (SearchListener outerListener : listeners) {
                        if (outerListener != null) {
                            outerListener.onNextLoaded();
                        }
                    }
                    break;

                // Sent by loadNextCallback on failure and by cancelPendingLoads.
                case "com.raldatra.android.action.LOAD_MORE_NEXT_FAILED":
                    for (SearchListener outerListener : listeners) {
                        if (outerListener != null) {
                            outerListener.onNextFailed();
                        }
                    }
                    break;

                // Sent from a folder callback after its entry has been removed.
                case "com.raldatra.android.action.GET_FOLDER_SUCCEED":
                    for (SearchListener outerListener : listeners) {
                        if (outerListener != null) {
                            outerListener.onFolderLoaded(folderId);
                        }
                    }
                    break;

                // Sent on a failed folder request and for each call cancelled by
                // cancelFolderCalls.
                case "com.raldatra.android.action.GET_FOLDER_FAILED":
                    for (SearchListener outerListener : listeners) {
                        if (outerListener != null) {
                            outerListener.onFolderFailed(folderId);
                        }
                    }
                    break;

                // Sent only after BookCompletionTask reports success.
                case "com.raldatra.android.action.BOOKING_SUCCEED":
                    for (SearchListener outerListener : listeners) {
                        if (outerListener != null) {
                            outerListener.onBookingSucceeded();
                        }
                    }
                    break;

                // Sent by bookingCallback with its error text, or by the task listener without
                // one.
                case "com.raldatra.android.action.BOOKING_FAILED":
                    for (SearchListener outerListener : listeners) {
                        if (outerListener != null) {
                            outerListener.onBookingFailed(error);
                        }
                    }
                    break;

                // Sent only after ExchangeCompletionTask reports success.
                case "com.raldatra.android.action.EXCHANGING_SUCCEED":
                    for (SearchListener outerListener : listeners) {
                        if (outerListener != null) {
                            outerListener.onExchangeSucceeded();
                        }
                    }
                    break;

                // Sent by exchangeCallback with its error text, or by the task listener without
                // one.
                case "com.raldatra.android.action.EXCHANGING_FAILED":
                    for (SearchListener outerListener : listeners) {
                        if (outerListener != null) {
                            outerListener.onExchangeFailed(error);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Status codes: a session starts at IDLE (1), a request moves it to BOOKING_IN_PROGRESS (2),
     * and it ends at BOOKING_FAILED (3) or BOOKING_SUCCESSFUL (4). Exchanges use the same values.
     */
    private static final class StatusMessage {
        static final int IDLE = 1;
        static final int BOOKING_SUCCESSFUL = 4;
        static final int BOOKING_FAILED = 3;
        static final int BOOKING_IN_PROGRESS = 2;

        /**
         * Mutable, because setStatus updates the session's instance in place.
         */
        int type;
        String message;

        /**
         * The message is null, as for statuses set by the completion listeners.
         */
        private StatusMessage(int type) {
            this(type, null);
        }

        private StatusMessage(int type, String message) {
            this.type = type;
            this.message = message;
        }

        /**
         * Equal when the class, the type and the message all match, with two null messages
         * counting as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            StatusMessage that = (StatusMessage) o;

            if (type != that.type) {
                return false;
            }
            return message != null ? message.equals(that.message) : that.message == null;
        }

        /**
         * Consistent with equals. For example, type 3 with a null message gives 31 * 3 + 0 = 93.
         */
        @Override
        public int hashCode() {
            int result = type;
            result = 31 * result + (message != null ? message.hashCode() : 0);
            return result;
        }
    }

    /**
     * One session per search id, kept in a static registry, so booking status and loading flags
     * survive when the fragment is recreated.
     */
    private static final class SearchSession {
        /**
         * Every access goes through the synchronized static methods below.
         */
        private static final Map<String, SearchSession> sessions = new ArrayMap<>();

        /**
         * Final; it is updated field by field through setStatus.
         */
        final StatusMessage status = new StatusMessage(StatusMessage.IDLE);

        /**
         * The registry key, used by clear() to remove this entry.
         */
        final String folderKey;

        String confirmationId;
        String ticketId;
        boolean previousLoading;
        boolean nextLoading;

        SearchSession(String sfk) {
            folderKey = sfk;
        }

        /**
         * Removes this session from the registry by its key.
         */
        public void clear() {
            clearSession(folderKey);
        }

        /**
         * Resets currentSession to null on every call, whatever key is removed.
         */
        public static void clearSession(String key) {
            synchronized (sessions) {
                sessions.remove(key);
                currentSession = null;
            }
        }

        /**
         * Returns the existing session for a known key. For example, a fragment recreated for the
         * same search id gets back the earlier status and confirmation id.
         */
        public static SearchSession getOrCreate(String key) {
            synchronized (sessions) {
                SearchSession session = sessions.get(key);
                // First request for a key: a new session starts in the IDLE state and is stored.
                if (session == null) {
                    session = new SearchSession(key);
                    sessions.put(key, session);
                }
                return session;
            }
        }
    }
}
