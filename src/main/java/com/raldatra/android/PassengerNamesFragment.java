/*
 * Lists the given passengers that still need name verification and uploads confirmed names one
 * request at a time. A loader queries the local provider for those passengers, and each result
 * replaces the cursor and rebuilds one PassengerNameView per row. Edits from those views go into
 * pendingPassengers, keyed by passenger id, and loadFromCursor adds every untouched row to the
 * same map before starting uploads. Each successful response removes the entry, writes the names
 * back to the provider and starts the next request. When the map runs empty and every loaded row
 * has been handled, the listener's onDone fires. Pending entries are saved in instance state so
 * edits survive recreation.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.request.PassengerRequest;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.util.KeyboardUtils;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.DiscardDoneBar;
import com.raldatra.android.widget.TextViewHelper;
import com.raldatra.android.widget.listitem.PassengerNameView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;

public final class PassengerNamesFragment extends BaseFragment2 {
    private static final String ARG_PASSENGER_IDS = "arg:passengerIds";
    /**
     * Besides naming an argument, this key stores the pending passengers in the saved instance
     * state.
     */
    private static final String ARG_PASSENGERS_TO_UPDATE = "arg:passengersToUpdate";
    private static final String ARG_BOOKING_REQUIREMENTS_COUNT = "arg:bookingRequirementsCount";
    private static final String ARG_BOOKING_REQUIREMENTS_POSITION = "arg:bookingRequirementsPosition";

    /**
     * This value is compared against loader.getId() in every callback, so only this loader's results
     * change the cursor state.
     */
    private static final int LOADER_PASSENGERS = 1609151611;

    /**
     * Count and position only drive the "n/count" progress label; passengerIds limits which
     * passengers are queried.
     */
    public static PassengerNamesFragment newInstance(
        int bookingRequirementsCount, int bookingRequirementsPosition, List<String> passengerIds) {
        PassengerNamesFragment fragment = new PassengerNamesFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_BOOKING_REQUIREMENTS_COUNT, bookingRequirementsCount);
        args.putInt(ARG_BOOKING_REQUIREMENTS_POSITION, bookingRequirementsPosition);
        args.putStringArrayList(ARG_PASSENGER_IDS, ListUtils.asArrayList(passengerIds));

        fragment.setArguments(args);

        return fragment;
    }

    private List<String> passengerIds;
    /**
     * Edits and queued rows waiting to upload, keyed by passenger id; updateNextPassenger sends
     * whichever value the map yields first.
     */
    private Map<String, PendingPassenger> pendingPassengers;

    private Cursor cursor;
    /**
     * Row count of the current cursor; the update chain lowers it by updatedCount when the queue
     * empties.
     */
    private int cursorCount;
    /**
     * Successful responses handled since the last load finished; it is reset on every load and
     * every reset.
     */
    private int updatedCount;

    private View container;
    private TextView header;
    private ViewGroup passengerContainer;
    private boolean loading;
    private OnNamesDoneListener listener;
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new AccountLoaderCallbacks<Cursor>() {
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            super.onLoaderReset(loader);

            // A reset leaves no cursor, so bindPassengers hides the list.
            if (loader.getId() == LOADER_PASSENGERS) {
                cursor = null;
                cursorCount = 0;
                updatedCount = 0;
                bindPassengers();
            }
        }

        @Override
        public Account2 getAccount() {
            return getCaptainActivity().getAccount();
        }

        @Override
        public Loader<Cursor> createAccountLoader(int id, Bundle args, Account2 account) {
            if (id != LOADER_PASSENGERS) {
                return null;
            }

            // With no id list there is nothing to select, so no loader is created.
            if (passengerIds == null) {
                return null;
            }

            Uri uri = ProviderContract.Users.passengersUri(account.getUserId());

            // Only rows still flagged for verification and whose id is in the argument list are
            // returned.
            String selection = SqlHelper.and(
                "passenger_needs_verification = 1",
                SqlHelper.inClause("passenger_id", passengerIds)
            );

            // Passengers matching the user come first, then non-peers; each group is sorted by name
            String order = "CASE "
                + "WHEN (user_organization_id NOT NULL AND passenger_is_ego = 1 AND passenger_is_peer = 0) "
                + "OR (passenger_first_name || passenger_last_name = user_first_name || user_last_name) "
                + "OR (passenger_last_name || passenger_first_name = user_first_name || user_last_name) "
                + "THEN 2 "
                + "WHEN passenger_is_peer = 0 THEN 1 ELSE 0 END DESC, "
                + "CASE WHEN user_organization_id NOT NULL THEN passenger_last_name "
                + "ELSE passenger_display_name END COLLATE LOCALIZED ASC, "
                + "CASE WHEN user_organization_id NOT NULL THEN passenger_first_name END COLLATE LOCALIZED ASC, "
                + "passenger_id ASC";

            // Within a rank, rows sort by last then first name when the user has an organization,
            // otherwise by display name, with passenger_id as the final tie-break so the order is
            // stable.
            return new CursorLoader(getActivity(), uri, PassengerColumns.PROJECTION, selection, null, order);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            super.onLoadFinished(loader, data);

            if (loader.getId() == LOADER_PASSENGERS) {
                cursor = data;
                // A null cursor counts as zero rows; updatedCount restarts because the fresh rows
                // already reflect earlier updates.
                cursorCount = cursor != null ? cursor.getCount() : 0;
                updatedCount = 0;
                bindPassengers();
            }
        }
    };
    private final PassengerNameView.PassengerUpdatedListener passengerUpdatedListener = new PassengerNameView.PassengerUpdatedListener() {
        @Override
        public void onPassengerUpdated(Passenger passenger) {
            // An existing entry takes the new names in place; otherwise a new entry is made from
            // the edited passenger.
            if (pendingPassengers.containsKey(passenger.id)) {
                PendingPassenger pendingPassenger = pendingPassengers.get(passenger.id);
                pendingPassenger.firstName = passenger.firstName;
                pendingPassenger.lastName = passenger.lastName;
            } else {
                pendingPassengers.put(passenger.id, PendingPassenger.fromPassenger(passenger));
            }
        }
    };

    /**
     * The passenger whose request is in flight; it is null while no request is running.
     */
    private Passenger currentPassenger;
    private final ApiCallback<ResponseBody> updateCallback = new ApiCallback<ResponseBody>() {
        // A finished request that did not succeed keeps its pending entry, which leaves it
        // available for a retry.
        @Override
        protected void onRequestFinished(boolean success) {
            if (success) {
                // The key is the in-flight passenger's id, which is the same key the pending entry
                // was stored under.
                pendingPassengers.remove(currentPassenger.id);
                currentPassenger = null;
                // The next request starts only while the fragment is not destroyed; each starts
                // from the previous one's end, one at a time.
                if (!isDestroyed()) {
                    if (!pendingPassengers.isEmpty()) {
                        updateNextPassenger();
                    } else {
                        setLoading(false);

                        // Update the count to ensure that `if cursorCount == 0` will be in sync
                        // (some lines may have been removed in LOADER_PASSENGERS)
                        cursorCount -= updatedCount;

                        // Example: 3 rows loaded and 3 responses handled since that load gives 3 -
                        // 3 = 0, so onDone fires; with 2 handled, 1 row remains and there is no
                        // callback.
                        if (cursorCount == 0 && listener != null) {
                            listener.onDone();
                        }
                    }
                } else {
                    // Once destroyed, the remaining entries stay queued and no further request is
                    // sent.
                    setLoading(false);
                }
            } else {
                // The chain stops here; nothing more is sent until loadFromCursor runs again.
                currentPassenger = null;
                setLoading(false);
            }
        }

        @Override
        protected void handleResponse(ResponseBody json, Response response) {
            // Counts the response and writes the uploaded names to the local provider row for the
            // in-flight passenger.
            updatedCount += 1;

            ContentValues values = currentPassenger.buildContentValues(false, false);
            getApplicationContext().getContentResolver().update(
                ProviderContract.Passengers.forId(currentPassenger.id), values, null, null);
        }
    };

    /**
     * Only a real change refreshes the UI, so repeated calls with the same value do nothing.
     */
    private void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            updateLoadingState();
        }
    }

    /**
     * Mirrors the loading flag in three places: the activity's progress indicator, the
     * discard/done bar when this fragment is displayed, and the row views, which are disabled
     * while a request runs.
     */
    private void updateLoadingState() {
        if (getView() == null) {
            // Layout is not set yet, this method will be called again later
            return;
        }

        BaseActivity activity = getCaptainActivity();

        if (loading) {
            activity.showProgress();
        } else {
            activity.hideProgress();
        }

        DiscardDoneBar discardDoneBar = activity.getDiscardDoneBar();
        if (discardDoneBar != null && isDisplayed()) {
            discardDoneBar.setLoading(loading);
            discardDoneBar.setDoneEnabled(true);
        }

        for (int i = 0; i < passengerContainer.getChildCount(); i += 1) {
            passengerContainer.getChildAt(i).setEnabled(!loading);
        }
    }

    /**
     * Rebuilds every row from the cursor; pending names are laid over the cursor's values, so
     * edits that are not yet uploaded survive a reload.
     */
    private void bindPassengers() {
        if (getView() == null) {
            // Layout is not set yet, this method will be called again later
            return;
        }

        // With no rows, the whole section is hidden instead of showing an empty header.
        if (!CursorUtils2.hasData(cursor)) {
            container.setVisibility(View.GONE);
            return;
        }

        // The plural header uses cursorCount, the number of rows in the latest load.
        header.setText(PlaceholderText
            .fromPlurals(getActivity(), R.plurals.ui_search_results_passengerNames_header, cursorCount)
            .build());

        passengerContainer.removeAllViews();
        Context context = getContext();
        for (Passenger passenger : CursorQuery.from(cursor).map(Passenger.FROM_CURSOR)) {
            PassengerNameView view = PassengerNameView.inflate(context, passengerContainer);

            PendingPassenger pendingPassenger = pendingPassengers.get(passenger.id);
            if (pendingPassenger != null) {
                passenger.firstName = pendingPassenger.firstName;
                passenger.lastName = pendingPassenger.lastName;
            }

            view.setPassenger(passenger);
            // Keeps the view hierarchy from saving and restoring this row's state, so the names
            // set above are what the row shows.
            view.setSaveFromParentEnabled(false);
            view.setOnPassengerUpdatedListener(passengerUpdatedListener);
            passengerContainer.addView(view);
        }
        container.setVisibility(View.VISIBLE);

        // New rows start enabled; this reapplies the current loading state to them.
        updateLoadingState();
    }

    /**
     * Marks loading, turns the entry into a Passenger with needsVerification false and sends its
     * names; updateCallback handles the result.
     */
    private void updatePassenger(PendingPassenger pendingPassenger) {
        setLoading(true);

        currentPassenger = pendingPassenger.toPassenger();

        Account2 account = getAccount();
        PassengerRequest request = PassengerRequest.builder()
            .setFirstName(currentPassenger.firstName)
            .setLastName(currentPassenger.lastName)
            .setNeedsVerification(currentPassenger.needsVerification)
            .build();

        account.getApiClient()
            .updatePassenger(currentPassenger.id, request)
            .enqueue(updateCallback);
    }

    /**
     * Picks the first value in the map's iteration order, which need not be the order entries were
     * added.
     */
    private void updateNextPassenger() {
        if (pendingPassengers.isEmpty()) {
            return;
        }

        PendingPassenger pendingPassenger = pendingPassengers.values().iterator().next();
        updatePassenger(pendingPassenger);
    }

    /**
     * Queues every loaded row that has no pending entry, keeping edits already made, then starts
     * the upload chain; without a cursor nothing happens.
     */
    public void loadFromCursor() {
        if (cursor == null) {
            return;
        }

        // Rewinds the cursor, which earlier iteration may have moved, so the loop visits every row
        // from the first.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String passengerId = cursor.getString(PassengerColumns.ID_POSITION);
            if (!pendingPassengers.containsKey(passengerId)) {
                PendingPassenger pendingPassenger = PendingPassenger.fromCursor(cursor);
                pendingPassengers.put(pendingPassenger.passengerId, pendingPassenger);
            }
        }
        updateNextPassenger();
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);

        // Becoming visible reapplies the loading UI; being hidden closes the keyboard for this
        // view.
        if (userVisible) {
            updateLoadingState();
        } else {
            KeyboardUtils.hideKeyboard(getActivity(), getView());
        }
    }

    public void setListener(OnNamesDoneListener listener) {
        this.listener = listener;
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("search", "results", "names");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LOADER_PASSENGERS, null, loaderCallbacks);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback follows the host activity: attached here, detached in onDetach.
        updateCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The arguments must contain the id list, since its size presizes the map.
        passengerIds = args.getStringArrayList(ARG_PASSENGER_IDS);
        pendingPassengers = new ArrayMap<String, PendingPassenger>(passengerIds.size());
        // Because the instance is retained, onCreate runs again only after the fragment was
        // destroyed; saved entries are then put back so unsent edits are kept.
        if (savedInstanceState != null) {
            for (PendingPassenger pendingPassenger : savedInstanceState.<PendingPassenger>getParcelableArrayList(
                ARG_PASSENGERS_TO_UPDATE)) {
                pendingPassengers.put(pendingPassenger.passengerId, pendingPassenger);
            }
        }

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passenger_names, container, false);
    }

    @Override
    public void onDestroyView() {
        container = null;
        header = null;
        passengerContainer = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        updateCallback.detach();
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Everything still queued is saved, including entries whose request is in flight.
        outState.putParcelableArrayList(ARG_PASSENGERS_TO_UPDATE, new ArrayList<>(pendingPassengers.values()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = view.findViewById(R.id.container);

        Bundle args = getArguments();
        int count = args.getInt(ARG_BOOKING_REQUIREMENTS_COUNT);
        // Example: count 3 and position 0 give "1/3"; when count is 1 or less, position is null.
        String position = count > 1
            ? (args.getInt(ARG_BOOKING_REQUIREMENTS_POSITION) + 1) + "/" + count
            : null;
        TextViewHelper.setTextOrHide((TextView) view.findViewById(R.id.passenger_names_title_progress), position);

        header = (TextView) view.findViewById(R.id.header);
        passengerContainer = (ViewGroup) view.findViewById(R.id.passenger_names_container);

        // Binds here in case the loader finished before the view existed, since bindPassengers
        // returns early without a view.
        bindPassengers();
    }

    /**
     * Drops every queued edit; a request already sent keeps running.
     */
    public void clearPendingPassengers() {
        pendingPassengers.clear();
    }

    public interface OnNamesDoneListener {
        void onDone();
    }

    /**
     * fromCursor reads first and last names at ID_POSITION + 1 and + 2, so the projection order
     * must stay id, first name, last name.
     */
    private interface PassengerColumns {
        String[] PROJECTION = new String[]{
            "passenger_id",
            "passenger_first_name",
            "passenger_last_name",
        };
        int ID_POSITION = 0;
    }

    /**
     * The parcel format is three strings: id, first name, last name.
     */
    static public final class PendingPassenger implements Parcelable {
        public static final DefaultLoaderCreator<PendingPassenger> CREATOR = new DefaultLoaderCreator<PendingPassenger>() {
            @Override
            public PendingPassenger createFromParcel(Parcel parcel, ClassLoader loader) {
                return new PendingPassenger(parcel, loader);
            }

            @Override
            public PendingPassenger[] newArray(int size) {
                return new PendingPassenger[size];
            }
        };

        final String passengerId;
        String firstName;
        String lastName;

        public static PendingPassenger fromCursor(Cursor cursor) {
            PendingPassenger pendingPassenger = new PendingPassenger(cursor.getString(PassengerColumns.ID_POSITION));
            pendingPassenger.firstName = cursor.getString(PassengerColumns.ID_POSITION + 1);
            pendingPassenger.lastName = cursor.getString(PassengerColumns.ID_POSITION + 2);
            return pendingPassenger;
        }

        public static PendingPassenger fromPassenger(Passenger passenger) {
            PendingPassenger pendingPassenger = new PendingPassenger(passenger.id);
            pendingPassenger.firstName = passenger.firstName;
            pendingPassenger.lastName = passenger.lastName;
            return pendingPassenger;
        }

        private PendingPassenger(String id) {
            passengerId = id;
        }

        private PendingPassenger(Parcel parcel, ClassLoader loader) {
            // Reads the fields in the same order writeToParcel writes them.
            passengerId = parcel.readString();
            firstName = parcel.readString();
            lastName = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(passengerId);
            parcel.writeString(firstName);
            parcel.writeString(lastName);
        }

        public Passenger toPassenger() {
            Passenger passenger = new Passenger();
            passenger.id = passengerId;
            passenger.firstName = firstName;
            passenger.lastName = lastName;
            // The update request sends this false value as the passenger's new needsVerification.
            passenger.needsVerification = false;
            return passenger;
        }
    }
}
