/*
 * Lists the passengers from a given id set that have no stored birth date, lets the user pick a
 * date for each, and saves the chosen dates to the API one request at a time. A CursorLoader
 * supplies the rows, and populateList turns each row into a date button backed by a
 * PassengerBirthDate entry in birthDates. Those entries outlive the views and are saved in the
 * instance state. Picking a date sets pendingPassengerId, and the picker callback writes the date
 * into the matching entry. submit sends the first entry that has a date; saveCallback writes it
 * locally, removes it, and calls submit again until no dated entries are left. The loading flag,
 * the Done state and the enabled state of the buttons are refreshed together through
 * updateLoadingState.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.DatePickerDialogFragment;
import com.raldatra.android.database.CursorHelper;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.request.PassengerRequest;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.util.KeyboardUtils;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.DiscardDoneBar;
import com.raldatra.android.widget.FloatingHintDateButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This fragment collects the birth date of passengers.
 */
public class PassengerBirthDateFragment extends BaseFragment2 {

    /**
     * Either callback runs only when a listener has been set through setListener.
     */
    public interface BirthDateListener {
        /**
         * Called when the user has indicated that they don't wish to provide birth dates for any of
         * the displayed passengers.
         */
        void onSkipRequested();

        /**
         * Called when the birth dates of all the displayed passengers have been saved.
         */
        void onNoPassengersLeft();
    }

    /**
     * A container for a passenger and their birth date. The {@link #birthDate} may be null, which
     * indicates that the user has not yet picked a birth date.
     */
    public static final class PassengerBirthDate implements Parcelable {
        final String passengerId;
        /**
         * Stays null until the user picks a date, or until populateList copies in a date found in
         * the database.
         */
        DateComponents birthDate;

        private PassengerBirthDate(String passengerId) {
            this.passengerId = passengerId;
        }

        /**
         * The loader passed in is used to read the nested DateComponents, and the fields are read
         * in the same order writeToParcel writes them.
         */
        private PassengerBirthDate(Parcel in, ClassLoader loader) {
            passengerId = in.readString();
            birthDate = in.readParcelable(loader);
        }

        /**
         * The ContentValues come back empty when there is no date, so an update made with them
         * changes no column.
         */
        public ContentValues toContentValues() {
            final ContentValues values = new ContentValues();
            if (birthDate != null) {
                values.put("passenger_birth_date", birthDate.toMillis());
            }
            return values;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(passengerId);
            dest.writeParcelable(birthDate, flags);
        }

        /**
         * Uses DefaultLoaderCreator so that createFromParcel receives a ClassLoader, which the
         * constructor needs to read birthDate.
         */
        public static final DefaultLoaderCreator<PassengerBirthDate> CREATOR =
                new DefaultLoaderCreator<PassengerBirthDate>() {

                    @Override
                    public PassengerBirthDate createFromParcel(Parcel in, ClassLoader loader) {
                        return new PassengerBirthDate(in, loader);
                    }

                    @Override
                    public PassengerBirthDate[] newArray(int size) {
                        return new PassengerBirthDate[size];
                    }
                };
    }

    /**
     * The column indices noted here are the ones populateList reads: 0 is the id, 1 and 2 are the
     * names, 3 is the stored birth date.
     */
    private static interface Projection {
        String[] COLUMNS = {
                "passenger_id", // 0
                "passenger_first_name", // 1
                "passenger_last_name", // 2
                "passenger_birth_date" // 3
        };
    }

    /**
     * There is one instance per button, and it holds that button's passenger id so a picked date
     * can be sent back to the right entry.
     */
    private final class BirthDateButtonListener implements View.OnClickListener {
        private final FloatingHintDateButton button;
        private final String passengerId;

        private BirthDateButtonListener(FloatingHintDateButton button, String passengerId) {
            this.button = button;
            this.passengerId = passengerId;
        }

        @Override
        public void onClick(View v) {
            // The picker opens on the button's current date, or on 1 January of
            // BIRTH_DATE_YEAR_DEFAULT when the button has none yet.
            DateComponents birthDate = button.getDateComponents();
            if (birthDate == null) {
                birthDate = DateComponents.ofDate(BIRTH_DATE_YEAR_DEFAULT, 1, 1);
            }

            final DatePickerDialogFragment dialog =
                    DatePickerDialogFragment.newInstance(birthDate);
            dialog.setCallback(datePickerListener);
            dialog.show(getFragmentManager(), DATE_PICKER_TAG);

            // datePickerListener.onDateSet reads this id later to know which passenger the picked
            // date is for; only one picker is tracked at a time.
            pendingPassengerId = passengerId;
        }
    }

    /**
     * One Passenger object is reused across rows only to build full names: populateList overwrites
     * its two name fields before each getFullName call.
     */
    private final Passenger passengerFormatter = new Passenger();

    /**
     * Handles one update request at a time. pendingBirthDate must already be set by savePassenger,
     * and the completion handler is what starts the next request.
     */
    private final ApiCallback<okhttp3.ResponseBody> saveCallback = new ApiCallback<okhttp3.ResponseBody>() {

        // Set when a network error is reported. It makes onRequestFinished treat the request as
        // failed even if successful is true.
        private boolean failed;

        @Override
        protected boolean shouldShowNetworkError(IOException e) {
            failed = true;
            return super.shouldShowNetworkError(e);
        }

        @Override
        protected void handleResponse(okhttp3.ResponseBody r, retrofit2.Response response) {

            // Counts only responses that were handled. When the chain ends, this count is
            // subtracted from passengerCount.
            savedCount ++;

            // Save the result to the database.
            ContentValues values = pendingBirthDate.toContentValues();
            // The date is also written to the local passenger row through the content provider, so
            // the row no longer matches the loader's "passenger_birth_date ISNULL" selection.
            Uri uri = ProviderContract.Passengers.forId(pendingBirthDate.passengerId);
            getApplicationContext().getContentResolver().update(uri, values, null, null);
        }

        @Override
        protected void onRequestFinished(boolean successful) {

            // A failed request leaves the entry in birthDates so the user can retry; the flag is
            // reset below so the next request starts clean.
            if (!failed && successful) {
                // Unless the request failed, remove the birth date that was just saved and
                // save the next one, if any.
                int index = -1;
                // The entry is found by passenger id rather than by reference, and it is removed
                // only if it is still in the list.
                for (int i = 0; i < birthDates.size(); i++) {
                    if (birthDates.get(i).passengerId.equals(pendingBirthDate.passengerId)) {
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    birthDates.remove(index);
                }
                pendingBirthDate = null;
                // Once the fragment is destroyed, nothing else is sent; the code skips ahead to
                // setLoading(false) at the end.
                if (!isDestroyed()) {
                    boolean hasNext = false;
                    for (final PassengerBirthDate pbd : birthDates) {
                        if (pbd.birthDate != null) {
                            hasNext = true;
                            break;
                        }
                    }
                    // Saves are chained: each successful response sends the next dated entry
                    // through submit. For example, with dates picked for two of three passengers,
                    // two requests run in turn. savedCount ends at 2 and passengerCount drops from
                    // 3 to 1, so onNoPassengersLeft is not called.
                    if (hasNext) {
                        submit();
                        return;
                    }
                    setLoading(false);
                    passengerCount -= savedCount;
                    if (passengerCount == 0 && listener != null) listener.onNoPassengersLeft();
                    return;
                }
            } else {
                // On failure the entry stays in birthDates, so a later submit sends it again.
                pendingBirthDate = null;
                failed = false;
            }
            // Otherwise stop the loading.
            setLoading(false);
        }
    };

    /**
     * Every callback here handles only the one loader id started in onActivityCreated; other ids
     * are ignored, or get a null loader.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new AccountLoaderCallbacks<Cursor>() {

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            super.onLoaderReset(loader);
            switch (loader.getId()) {
                // Clearing the cursor makes populateList hide the container, and both counters go
                // back to zero.
                case 1302191406: {
                    cursor = null;
                    passengerCount = 0;
                    savedCount = 0;
                    populateList();
                    break;
                }
            }
        }

        @Override
        public Account2 getAccount() {
            return getCaptainActivity().getAccount();
        }

        @Override
        public Loader<Cursor> createAccountLoader(int id, Bundle args, Account2 account) {
            switch (id) {
                case 1302191406: {
                    // Without passenger ids there is nothing to query, so no loader is created.
                    if (passengerIds == null) {
                        return null;
                    }

                    final Uri uri = ProviderContract.Users.passengersUri(account.getUserId());

                    // Selects passengers from the given ids whose birth date is not stored.
                    final String selection = SqlHelper.and(
                            "passenger_birth_date ISNULL",
                            SqlHelper.inClause(
                                    "passenger_id",
                                    passengerIds
                            )
                    );

                    // The sort puts the user's own passenger first. That is an ego passenger who
                    // is not a peer while the user is in an organization, or one whose first and
                    // last names, in either order, match the user's. Other non-peers come next and
                    // peers last. Within each group, rows sort by last name then first name when
                    // the user is in an organization, otherwise by display name, and finally by
                    // id.
                    return new CursorLoader(getActivity(),
                            uri,
                            Projection.COLUMNS,
                            selection,
                            null,
                            "CASE WHEN (user_organization_id NOT NULL AND passenger_is_ego = 1 AND passenger_is_peer = 0) OR (passenger_first_name || passenger_last_name = user_first_name || user_last_name) OR (passenger_last_name || passenger_first_name = user_first_name || user_last_name) THEN 2 WHEN passenger_is_peer = 0 THEN 1 ELSE 0 END DESC, CASE WHEN user_organization_id NOT NULL THEN passenger_last_name ELSE passenger_display_name END COLLATE LOCALIZED ASC, CASE WHEN user_organization_id NOT NULL THEN passenger_first_name END COLLATE LOCALIZED ASC, passenger_id ASC");
                }

                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
            super.onLoadFinished(loader, c);
            switch (loader.getId()) {
                case 1302191406: {
                    cursor = c;
                    // A new cursor restarts the bookkeeping: passengerCount becomes the number of
                    // rows and savedCount goes back to zero.
                    passengerCount = c != null ? c.getCount() : 0;
                    savedCount = 0;
                    populateList();
                    break;
                }
            }
        }
    };

    private final View.OnClickListener askLaterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) listener.onSkipRequested();
        }
    };

    private final FloatingHintDateButton.DateFormatter dateFormatter =
            new FloatingHintDateButton.DateFormatter() {

                @Override
                public CharSequence format(DateComponents dc) {
                    // Without a date, the button shows the mandatory placeholder or the optional
                    // one, depending on isRequired.
                    if (dc == null) {
                        if (isRequired) {
                            return getString(R.string.ui_search_results_passengersBirthDate_mandatory);
                        } else {
                            return getString(R.string.ui_search_results_passengersBirthDate_optional);
                        }
                    }

                    return com.raldatra.android.text.format.DateFormatter.formatLongMonthDate(getActivity(), dc);
                }
            };

    private final DatePickerDialogFragment.Callback datePickerListener = new DatePickerDialogFragment.Callback() {

        @Override
        public void onDateSet(int year, int month, int day) {
            // One is added to the picker's month before it is passed to DateComponents.ofDate,
            // whose month runs from 1 as in the ofDate(year, 1, 1) default above.
            setBirthDate(pendingPassengerId, DateComponents.ofDate(year, month + 1, day));
        }

        @Override
        public void onDateDialogCancelled() {
        }
    };

    /**
     * The container shown when a cursor is retrieved.
     */
    private View container;
    /**
     * The explanation view displaying the number of passengers for which a birth date is requested
     * or suggested.
     */
    private TextView headerView;

    /**
     * The container that will contain a button to edit the birth date of every passenger.
     */
    private ViewGroup passengersContainer;

    /**
     * The button that lets the user skip providing birth dates.
     */
    private View askLaterButton;

    /**
     * May be null; every call through it is checked first.
     */
    private BirthDateListener listener;

    /**
     * Whether birth dates are being saved to the API.
     */
    private boolean loading;

    /**
     * The cursor as returned by the database matching passengers missing a birth date.
     */
    private Cursor cursor;

    private static final String STATE_BIRTH_DATES =
            "state:passengerBirthDates";

    private static final String ARG_REQUIREMENTS_COUNT = "arg:bookingRequirementsCount";
    private static final String ARG_REQUIREMENTS_POSITION = "arg:bookingRequirementsPosition";

    private static final String DATE_PICKER_TAG = "fragment:datePicker";
    private static final String ARG_IS_REQUIRED = "arg:isRequired";
    private static final String ARG_PASSENGER_IDS = "arg:passengerIds";
    private static final String ARG_SOURCE_TRACKING =
            "arg:sourceTracking";

    /**
     * Default year shown in the picker for a passenger who has no date yet.
     */
    private static final int BIRTH_DATE_YEAR_DEFAULT = 1982;

    private TrackingContext sourceTracking;

    private List<String> passengerIds;

    private boolean isRequired;

    /**
     * The list of the birth dates of the passengers, filled in progressively by the user.
     */
    private List<PassengerBirthDate> birthDates;

    /**
     * The record being saved to api, if any.
     */
    private PassengerBirthDate pendingBirthDate;

    /**
     * The passengerId that the currently shown date picker, if any, is being used for.
     */
    private String pendingPassengerId;
    /**
     * The number of passengers for which a birth date is required or suggested.
     */
    private int passengerCount;

    /**
     * The number of birth dates that have successfully been sent to the API and saved locally
     * already. It is used to compute how many passengers are left once saving ends.
     */
    private int savedCount;

    /**
     * In required mode, returns true only when every entry has a date, and also when the list is
     * empty. In optional mode, returns true as soon as one entry has a date and false when none
     * do. Example: two entries, one dated, gives false when required and true when optional.
     */
    private boolean hasAllBirthDates() {
        for (final PassengerBirthDate pbd : birthDates) {
            if (!isRequired) {
                if (pbd.birthDate != null) {
                    return true;
                }
            } else if (pbd.birthDate == null) {
                return false;
            }
        }

        return isRequired;
    }

    /**
     * Populate the list if a cursor is available. If not, the container is hidden.
     */
    private void populateList() {
        final View view = getView();
        if (view == null) return;

        // With no cursor, whether before loading or after a reset, the container is hidden and no
        // buttons are built.
        if (cursor == null) {
            container.setVisibility(View.GONE);
            return;
        }

        headerView.setText(PlaceholderText.fromPlurals(getActivity(),
                isRequired
                        ? R.plurals.ui_search_results_passengersBirthDate_birthDateIsRequired
                        : R.plurals.ui_search_results_passengersBirthDate_birthDateIsNotRequired,
                cursor.getCount()).build()
        );

        // The ask-later button is offered only when birth dates are optional.
        if (isRequired) {
            askLaterButton.setVisibility(View.GONE);
        } else {
            askLaterButton.setVisibility(View.VISIBLE);
        }

        // The buttons are rebuilt from scratch on each call. Dates survive because they live in
        // birthDates, not in the views.
        passengersContainer.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (CursorHelper.moveToFirst(cursor)) {
            do {
                final String passengerId = cursor.getString(0);

                // Keep the birth date that was provided by the user if it was set.
                DateComponents birthDate = CursorUtils.getDateComponents(cursor, 3);

                // An existing entry, for example one restored from saved state, is reused, so a
                // date picked before recreation is kept.
                PassengerBirthDate pbd = findBirthDate(passengerId);
                if (pbd == null) {
                    pbd = new PassengerBirthDate(passengerId);
                    birthDates.add(pbd);
                }

                // A date from the database wins; otherwise the date the user picked earlier is
                // shown.
                if (birthDate == null) {
                    birthDate = pbd.birthDate;
                }

                passengerFormatter.firstName = cursor.getString(1);
                passengerFormatter.lastName = cursor.getString(2);

                final String name = passengerFormatter.getFullName();

                final FloatingHintDateButton button = (FloatingHintDateButton)
                        inflater.inflate(R.layout.list_item_passenger_birth_date, passengersContainer, false);
                // All buttons are inflated from the same layout. Turning off saving from the
                // parent keeps the view hierarchy from restoring one shared state into every
                // button; their dates come from birthDates instead.
                button.setSaveFromParentEnabled(false);
                button.setFormatter(dateFormatter);
                // setBirthDate uses the passenger id tag to find this button again.
                button.setTag(passengerId);
                button.setOnClickListener(new BirthDateButtonListener(button, passengerId));

                button.setHint(name);
                button.setFloatingHint(name);
                button.setDateComponents(birthDate);

                passengersContainer.addView(button);

            } while (cursor.moveToNext());
        }

        container.setVisibility(View.VISIBLE);
        // Refreshes the Done state and enabled flags for the buttons just built.
        updateLoadingState();
    }

    /**
     * Sends one update that carries only the birth date.
     */
    private void savePassenger(PassengerBirthDate v) {
        setLoading(true);
        // Create the request that will be sent.
        final PassengerRequest user = PassengerRequest.builder()
                .setBirthdate(v.birthDate)
                .build();

        // Set before enqueueing, because saveCallback reads pendingBirthDate to know which row to
        // update and which entry to remove.
        pendingBirthDate = v;
        getAccount().getApiClient().updatePassenger(v.passengerId, user).enqueue(saveCallback);
    }

    /**
     * Linear search by passenger id; returns null when the id is not in birthDates.
     */
    private PassengerBirthDate findBirthDate(String passengerId) {
        for (final PassengerBirthDate pbd : birthDates) {
            if (pbd != null && passengerId.equals(pbd.passengerId)) {
                return pbd;
            }
        }

        return null;
    }

    /**
     * The list of passenger ids is stored as an ArrayList argument. requirementsCount and
     * requirementsPosition are used only for the progress title in onViewCreated.
     */
    public static PassengerBirthDateFragment newInstance(int requirementsCount, int requirementsPosition, List<String> passengerIds, boolean isRequired, TrackingContext sourceTracking) {
        final PassengerBirthDateFragment fragment = new PassengerBirthDateFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_REQUIREMENTS_COUNT, requirementsCount);
        args.putInt(ARG_REQUIREMENTS_POSITION, requirementsPosition);
        args.putBoolean(ARG_IS_REQUIRED, isRequired);
        args.putStringArrayList(ARG_PASSENGER_IDS, ListUtils.asArrayList(passengerIds));
        args.putParcelable(ARG_SOURCE_TRACKING, sourceTracking);

        fragment.setArguments(args);

        return fragment;
    }

    private void setBirthDate(String passengerId, DateComponents birthDate) {
        final PassengerBirthDate pbd = findBirthDate(passengerId);
        // Ids that populateList never added to birthDates are ignored.
        if (pbd == null) {
            return;
        }

        pbd.birthDate = birthDate;
        // Without a view, only the model changes; the matching button picks up the date the next
        // time populateList runs.
        if (getView() != null) {
            for (int i = 0; i < passengersContainer.getChildCount(); i++) {
                final View view = passengersContainer.getChildAt(i);
                final String tag = (String) view.getTag();

                if (TextUtils.equals(passengerId, tag)) {
                    final FloatingHintDateButton button = (FloatingHintDateButton) view;
                    button.setDateComponents(birthDate);
                    break;
                }
            }
        }

        // Update the display to reflect the new state.
        updateLoadingState();
    }

    private void setLoading(boolean loading) {
        // The views are refreshed only when the flag actually changes.
        if (this.loading != loading) {
            this.loading = loading;
            updateLoadingState();
        }
    }

    private void updateLoadingState() {
        if (getView() == null) return;

        final BaseActivity activity = getCaptainActivity();
        if (loading) {
            activity.showProgress();
        } else {
            activity.hideProgress();
        }

        final DiscardDoneBar discardDoneBar = activity.getDiscardDoneBar();
        // The activity's Done bar is updated only while this fragment is displayed.
        if (discardDoneBar != null && isDisplayed()) {
            discardDoneBar.setLoading(loading);
            discardDoneBar.setDoneEnabled(hasAllBirthDates());
        }

        // Date buttons and the ask-later button are disabled while a save is running, so dates
        // cannot change mid-request.
        for (int i = 0; i < passengersContainer.getChildCount(); i++) {
            passengersContainer.getChildAt(i).setEnabled(!loading);
        }

        askLaterButton.setEnabled(!loading);
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);

        if (userVisible) {
            updateLoadingState();
        } else {
            // The keyboard is hidden when the fragment stops being visible to the user.
            KeyboardUtils.hideKeyboard(getActivity(), getView());
        }
    }

    /**
     * Clears only the model. The buttons are not touched here.
     */
    public void clearBirthDates() {
        for (final PassengerBirthDate pbd : birthDates) {
            if (pbd != null) {
                pbd.birthDate = null;
            }
        }
    }

    public void submit() {

        // With no entries at all, the required-count message is shown, using the cursor's row
        // count or 0, and loading stops.
        if (birthDates.isEmpty()) {
            Toast.makeText(
                    getActivity(),
                    PlaceholderText.fromPlurals(getActivity(),
                            R.plurals.ui_search_results_passengersBirthDate_birthDateIsRequired,
                            cursor != null ? cursor.getCount() : 0
                    ).build(),
                    Toast.LENGTH_SHORT).show();
            setLoading(false);
            return;
        }

        // Only the first dated entry is sent here; saveCallback sends the rest one by one. If no
        // entry has a date, nothing is sent.
        for (final PassengerBirthDate v : birthDates) {
            if (v.birthDate != null) {
                savePassenger(v);
                break;
            }
        }
    }

    public void setListener(BirthDateListener listener) {
        this.listener = listener;
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // sourceTracking comes from the arguments read in onCreate, so this is only valid after
        // onCreate has run.
        return sourceTracking.getPath().append("birthdate");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts or reconnects the passenger loader with the same id that loaderCallbacks checks.
        getLoaderManager().initLoader(1302191406, null, loaderCallbacks);

        // A date picker still showing from before recreation is pointed at this fragment's
        // callback again.
        final DatePickerDialogFragment dialog = (DatePickerDialogFragment) getFragmentManager().findFragmentByTag(DATE_PICKER_TAG);
        if (dialog != null) {
            dialog.setCallback(datePickerListener);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // saveCallback is bound to the activity while the fragment is attached; onDetach releases
        // it.
        saveCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        isRequired = args.getBoolean(ARG_IS_REQUIRED);
        passengerIds = args.getStringArrayList(ARG_PASSENGER_IDS);
        sourceTracking = args.getParcelable(ARG_SOURCE_TRACKING);

        birthDates = new ArrayList<>();

        // Restores the entries saved by onSaveInstanceState, so picked dates survive the process
        // being recreated.
        if (savedInstanceState != null) {
            final Parcelable[] array = savedInstanceState.getParcelableArray(STATE_BIRTH_DATES);
            if (array != null) {
                for (final Parcelable parcelable : array) {
                    birthDates.add((PassengerBirthDate) parcelable);
                }
            }
        }

        // The fragment instance is retained across configuration changes, so its fields and
        // in-flight callback survive rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(
                R.layout.fragment_passengers_birth_date,
                container, false);
    }

    @Override
    public void onDestroyView() {
        // The view fields are cleared; populateList and updateLoadingState check getView before
        // using them.
        container = null;
        headerView = null;
        passengersContainer = null;
        askLaterButton = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        saveCallback.detach();

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // All entries are saved, with or without a date, and onCreate reads them back.
        final PassengerBirthDate[] array = new PassengerBirthDate[birthDates.size()];
        birthDates.toArray(array);

        outState.putParcelableArray(STATE_BIRTH_DATES, array);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.container = view.findViewById(R.id.container);

        final Bundle args = getArguments();
        final int bookingRequirementsCount = args.getInt(ARG_REQUIREMENTS_COUNT);
        final int bookingRequirementsPosition = args.getInt(ARG_REQUIREMENTS_POSITION);

        // The check on requirements count is for making sure the widget is only shown when there is
        // multiple booking requirements to collect for the search.
        if (bookingRequirementsCount > 1) {
            // Shows progress as a one-based position out of the total. For example, position 0 of
            // 3 requirements reads "1/3".
            view.findViewById(R.id.birth_date_passenger_title).setVisibility(View.VISIBLE);
            TextView title = view.findViewById(R.id.birth_date_passenger_title_progress);
            title.setText((bookingRequirementsPosition + 1) + "/" + bookingRequirementsCount);
        } else {
            view.findViewById(R.id.birth_date_passenger_title).setVisibility(View.GONE);
        }

        this.headerView = (TextView) view.findViewById(R.id.header);
        this.passengersContainer = (ViewGroup) view.findViewById(R.id.passengers_birth_date_container);
        this.askLaterButton = view.findViewById(R.id.ask_me_later_bt);
        askLaterButton.setOnClickListener(askLaterClickListener);

        // Builds the buttons if the loader has already delivered a cursor; otherwise
        // onLoadFinished builds them later.
        populateList();
    }
}
