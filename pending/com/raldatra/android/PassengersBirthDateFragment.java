/*
 * Collects missing birth dates for a group of passengers and uploads them one at a time. A cursor
 * loader queries the current account's passengers that have no birth date and whose id is in the
 * argument list. populateList turns each row into a date button backed by a PassengerBirthDate
 * entry in mPassengerBirthDates, and these entries survive recreation through the saved state.
 * Picking a date in the dialog writes it into that entry and its button. saveNextBirthDate is
 * called from outside and sends the first dated entry. The save callback writes that entry into
 * the passengers content provider, drops it from the list and sends the next one until none are
 * left, then reports completion to the listener.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatra.android.accounts.Account;
import com.raldatra.android.app.AccountAwareLoaderCallbacks;
import com.raldatra.android.app.ActionBarController;
import com.raldatra.android.app.BaseFragment;
import com.raldatra.android.app.DatePickerDialogFragment;
import com.raldatra.android.database.CursorDates;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.SqlUtils;
import com.raldatra.android.http.RequestCallback;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.request.PassengerBirthDateRequest;
import com.raldatra.android.os.ParcelableCreator;
import com.raldatra.android.provider.Contracts;
import com.raldatra.android.text.PluralFormatter;
import com.raldatra.android.text.format.DateFormats;
import com.raldatra.android.util.KeyboardUtils;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.TrackingPath;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.widget.DiscardDoneBar;
import com.raldatra.android.widget.FloatingHintDateButton;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The host must call setListener; with no listener, both skipping and completion are ignored.
 */
public class PassengersBirthDateFragment extends BaseFragment {

    /**
     * Packs the arguments that onCreate and onViewCreated read back, so the keys must match there.
     * passengerIndex is zero-based and is only shown when passengerCount is above one.
     */
    public static PassengersBirthDateFragment newInstance(int passengerCount, int passengerIndex, List<String> passengerIds,
                                                          boolean required, TrackingPath trackingPath) {
        final PassengersBirthDateFragment f = new PassengersBirthDateFragment();
        final Bundle args = new Bundle();
        args.putInt("arg:bookingRequirementsCount", passengerCount);
        args.putInt("arg:bookingRequirementsPosition", passengerIndex);
        args.putBoolean("arg:isRequired", required);
        args.putStringArrayList("arg:passengerIds", ListUtils.toArrayList(passengerIds));
        args.putParcelable("arg:trackingPath", trackingPath);
        f.g(args);
        return f;
    }

    private OnPassengerBirthDatesListener mListener;

    private boolean mLoading;
    private boolean mRequired;
    private TrackingPath mTrackingPath;

    private Cursor mCursor;
    /**
     * Number of rows the loader returned without a birth date. It is reduced by mSavedCount when
     * an upload chain ends and reset with each new cursor.
     */
    private int mPendingCount;
    /**
     * Successful uploads since the last cursor arrived.
     */
    private int mSavedCount;

    private List<String> mPassengerIds;
    private String mSelectedPassengerId;
    /**
     * Entries for loaded passengers, kept across recreation through the saved state. An entry is
     * removed once its upload finishes without error.
     */
    private List<PassengerBirthDate> mPassengerBirthDates;

    private View mContainerView;
    private TextView mHeader;
    private ViewGroup mPassengersContainer;
    private View mSkipBtn;

    /**
     * Entry whose upload is in flight. Only one is sent at a time, and it is cleared when the
     * request finishes.
     */
    private PassengerBirthDate mSaving;
    /**
     * Reused for each row only to build the display name from first and last name.
     */
    private final Passenger mPassengerForm = new Passenger();
    /**
     * Chains the uploads: each successful finish sends the next dated entry, so requests run one
     * after another rather than in parallel.
     */
    private final RequestCallback<Void> mSaveCallback = new RequestCallback<Void>() {

        // Set by onFailure and read in onFinish to tell the outcome, then reset there so the next
        // request starts clear.
        private boolean mError;

        @Override
        protected void onSuccess(Void arg, Response response) {
            ++mSavedCount;

            // Writes the uploaded date into the local passenger row, stored by toContentValues as
            // milliseconds, so the local data matches what was sent.
            final ContentValues contentValues = mSaving.toContentValues();
            final Uri uri = Contracts.Passengers
                    .buildUri(mSaving.passengerId);
            getContext().getContentResolver().update(uri, contentValues, null, null);
        }

        @Override
        protected boolean onFailure(RetrofitError error) {
            mError = true;
            return super.onFailure(error);
        }

        @Override
        protected void onFinish(boolean success) {
            if (!mError) {
                // Finds the saved entry by passenger id rather than by reference; if it is no
                // longer in the list, the list is left as is.
                int i = 0;
                for (int c = mPassengerBirthDates.size(); i < c; ++i) {
                    if (mPassengerBirthDates.get(i).passengerId.equals(mSaving.passengerId)) {
                        break;
                    }
                }
                if (i < mPassengerBirthDates.size()) {
                    mPassengerBirthDates.remove(i);
                }
                mSaving = null;

                // The chain continues only when as() is false; otherwise loading just stops and
                // the remaining dated entries stay in the list.
                if (!PassengersBirthDateFragment.this.as()) {
                    if (hasPendingBirthDate()) {
                        saveNextBirthDate();
                    } else {
                        setLoading(false);
                        // Example: three loaded rows and three successful saves leave zero, which
                        // fires onAllDatesCompleted. If one row had no date and was never sent,
                        // the count stays at one and no completion is reported.
                        mPendingCount = mPendingCount - mSavedCount;
                        if (mPendingCount == 0 && mListener != null) {
                            mListener.onAllDatesCompleted();
                        }
                    }
                } else {
                    setLoading(false);
                }
            } else {
                // On failure the entry stays in the list with its date, so a later
                // saveNextBirthDate can send it again.
                mError = false;
                mSaving = null;
                setLoading(false);
            }
        }
    };
    /**
     * Loads the passengers of the action bar's current account for this fragment's single loader
     * id.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks =
            new AccountAwareLoaderCallbacks<Cursor>() {
                @Override
                public Account getAccount() {
                    return getActionBarController().getAccount();
                }

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args, Account account) {
                    Loader<Cursor> loader = null;

                    switch (id) {
                        case 1302191406: {
                            // Without passenger ids no loader is built and null is returned.
                            if (mPassengerIds != null) {
                                // Selects only the given ids that have no stored birth date. The
                                // sort gives rank 2 to the organization's ego passenger who is not
                                // a peer, or to a passenger whose first and last name, joined in
                                // either order, equal the user's. Other non-peers get rank 1 and
                                // peers get 0. Example: passenger first Ana, last Lee, and user
                                // first Lee, last Ana give LeeAna on both sides. Ties sort by last
                                // then first name with an organization, otherwise by display name,
                                // then by id.
                                loader = new CursorLoader(l(),
                                        Contracts.UserPassengers
                                                .buildUri(account.getId()),
                                        PassengerColumns.PROJECTION,
                                        SqlUtils.and(
                                                "passenger_birth_date ISNULL",
                                                SqlUtils.in("passenger_id",
                                                        mPassengerIds)),
                                        null,
                                        "CASE WHEN (user_organization_id NOT NULL AND passenger_is_ego = 1 AND passenger_is_peer = 0) "
                                                + "OR (passenger_first_name || passenger_last_name = user_first_name || user_last_name) "
                                                + "OR (passenger_last_name || passenger_first_name = user_first_name || user_last_name) "
                                                + "THEN 2 WHEN passenger_is_peer = 0 THEN 1 ELSE 0 END DESC, "
                                                + "CASE WHEN user_organization_id NOT NULL THEN passenger_last_name "
                                                + "ELSE passenger_display_name END COLLATE LOCALIZED ASC, "
                                                + "CASE WHEN user_organization_id NOT NULL THEN passenger_first_name "
                                                + "END COLLATE LOCALIZED ASC, "
                                                + "passenger_id ASC");
                            }
                            break;
                        }
                    }

                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    super.onLoadFinished(loader, data);

                    switch (loader.getId()) {
                        case 1302191406: {
                            // The loader owns the cursor, which is only kept here. A new cursor
                            // restarts counting, so saves from an earlier chain do not reduce the
                            // new pending count.
                            mCursor = data;
                            mPendingCount = (data != null) ? data.getCount() : 0;
                            mSavedCount = 0;
                            populateList();
                            break;
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    super.onLoaderReset(loader);

                    switch (loader.getId()) {
                        case 1302191406: {
                            // With no cursor, populateList hides the whole container.
                            mCursor = null;
                            mPendingCount = 0;
                            mSavedCount = 0;
                            populateList();
                            break;
                        }
                    }
                }
            };

    private final View.OnClickListener mSkipClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onAskLater();
            }
        }
    };

    /**
     * Shows the mandatory or optional prompt on a button that has no date yet, and the long date
     * format once one is picked.
     */
    private final FloatingHintDateButton.DateLabelFormatter mDateLabelFormatter = new FloatingHintDateButton.DateLabelFormatter() {
        @Override
        public CharSequence format(DateComponents dateComponents) {
            if (dateComponents == null) {
                return (mRequired
                        ? PassengersBirthDateFragment.this.a(R.string.ui_search_results_passengersBirthDate_mandatory)
                        : PassengersBirthDateFragment.this.a(R.string.ui_search_results_passengersBirthDate_optional));
            }

            return DateFormats.formatLongDate(l(), dateComponents);
        }
    };

    private final DatePickerDialogFragment.DatePickerListener mDatePickerListener = new DatePickerDialogFragment.DatePickerListener() {
        @Override
        public void onCancel() {
            // no-op
        }

        @Override
        public void onDateSet(int year, int month, int date) {
            // The picker's month is increased by one before building DateComponents, so a month
            // value of 0 becomes 1. The date goes to the passenger whose button opened the dialog.
            updateBirthDate(mSelectedPassengerId, DateComponents.ofDate(
                    year, month + 1, date));
        }
    };

    public void setListener(OnPassengerBirthDatesListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mSaveCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = j();

        // arguments
        mRequired = args.getBoolean("arg:isRequired");
        // A null list here leaves the loader without a query.
        mPassengerIds = args.getStringArrayList("arg:passengerIds");
        mTrackingPath = args.getParcelable("arg:trackingPath");

        // saved instance state
        mPassengerBirthDates = new ArrayList<PassengerBirthDate>();
        if (savedInstanceState != null) {
            mSelectedPassengerId = savedInstanceState.getString("state:selectedPassengerId");
            final Parcelable[] tmp = savedInstanceState
                    .getParcelableArray("state:passengerBirthDates");

            if (tmp != null) {
                for (Parcelable o : tmp) {
                    mPassengerBirthDates.add((PassengerBirthDate) o);
                }
            }
        }

        d(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passengers_birth_date,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContainerView = view.findViewById(R.id.container);

        final Bundle args = j();
        // passengerIndex is zero-based, so index 0 of 3 shows "1/3". The progress title is hidden
        // when there is only one passenger.
        final int passengerCount = args.getInt("arg:bookingRequirementsCount");
        final int passengerIndex = args.getInt("arg:bookingRequirementsPosition");

        if (passengerCount > 1) {
            view.findViewById(R.id.birth_date_passenger_title).setVisibility(View.VISIBLE);
            TextView title = (TextView) view.findViewById(R.id.birth_date_passenger_title_progress);
            title.setText((passengerIndex + 1) + "/" + passengerCount);
        } else {
            view.findViewById(R.id.birth_date_passenger_title).setVisibility(View.GONE);
        }

        mHeader = (TextView) view.findViewById(R.id.header);
        mPassengersContainer = (ViewGroup) view
                .findViewById(R.id.passengers_birth_date_container);
        mSkipBtn = view.findViewById(R.id.ask_me_later_bt);
        mSkipBtn.setOnClickListener(mSkipClickListener);

        // A cursor delivered earlier, for instance before the view was recreated, fills the new
        // view right away.
        populateList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the passenger loader, or reconnects to it after recreation.
        x().a(1302191406, null, mLoaderCallbacks);

        // Reconnects a date picker shown before recreation to this instance's listener, so its
        // result still updates the right entry.
        final DatePickerDialogFragment f = (DatePickerDialogFragment) n()
                .a("fragment:datePicker");

        if (f != null) {
            f.setListener(mDatePickerListener);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible refreshes the action bar progress and the done button for this page;
        // leaving the page hides the keyboard.
        if (isVisibleToUser) {
            updateLoadingState();
        } else {
            KeyboardUtils.hideKeyboard(l(), y());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Entered but unsent dates and the selected passenger are saved, and onCreate reads them
        // back after recreation.
        final PassengerBirthDate[] tmp = new PassengerBirthDate[mPassengerBirthDates.size()];
        mPassengerBirthDates.toArray(tmp);

        outState.putParcelableArray("state:passengerBirthDates", tmp);
        outState.putString("state:selectedPassengerId", mSelectedPassengerId);
    }

    @Override
    public void onDestroyView() {
        // The cleared fields pair with the y() checks in populateList, updateLoadingState and
        // updateBirthDate, which return before touching these views.
        mContainerView = null;
        mHeader = null;
        mPassengersContainer = null;
        mSkipBtn = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        mSaveCallback.attach(l());
    }

    @Override
    public void onStop() {
        // Detached here so the save callback does not reach a stopped fragment; onStart attaches
        // it again.
        mSaveCallback.detach();
        super.onStop();
    }

    @Override
    public TrackingPath getTrackingPath() {
        // Appends this page's segment to the path passed in at creation.
        return mTrackingPath.append("birthdate");
    }

    /**
     * Clears only the dates; the entries stay in the list and the buttons are not refreshed here.
     */
    public void clearBirthDates() {
        // Remove all entered birth dates (if any)
        for (PassengerBirthDate passengerBirthDate : mPassengerBirthDates) {
            if (passengerBirthDate != null) {
                passengerBirthDate.birthDate = null;
            }
        }
    }

    /**
     * Sends the first entry that has a date. If entries exist but none is dated, nothing is sent
     * and the loading state is left unchanged. If there are no entries at all, a toast asks for
     * the date, with its plural chosen by the loaded row count.
     */
    public void saveNextBirthDate() {
        if (!mPassengerBirthDates.isEmpty()) {
            for (PassengerBirthDate passengerBirthDate : mPassengerBirthDates) {
                if (passengerBirthDate.birthDate != null) {
                    saveBirthDate(passengerBirthDate);
                    return;
                }
            }
        } else {
            // No birth date: display a toast
            final int passengerCount = (mCursor != null ? mCursor.getCount() : 0);
            CharSequence message = PluralFormatter.from(l(),
                    R.plurals.ui_search_results_passengersBirthDate_birthDateIsRequired,
                    passengerCount).format();
            Toast.makeText(l(), message, Toast.LENGTH_SHORT).show();

            setLoading(false);
        }
    }

    /**
     * mSaving is set before the request so the callback knows which entry and row it finished.
     */
    private void saveBirthDate(PassengerBirthDate data) {
        setLoading(true);

        final PassengerBirthDateRequest request = PassengerBirthDateRequest.builder()
                .birthDate(data.birthDate).build();
        mSaving = data;
        getApiClient().getPassengerService().update(data.passengerId, request, mSaveCallback);
    }

    /**
     * Rebuilds every button from the cursor on each call, so any new cursor or new view replaces
     * all rows.
     */
    private void populateList() {
        // Check whether this view has been created.
        if (y() == null) {
            return;
        }

        // Check whether the passengers have been loaded.
        final Cursor cursor = mCursor;
        if (cursor == null) {
            mContainerView.setVisibility(View.GONE);
            return;
        }

        mHeader.setText(PluralFormatter.from(l(),
                (mRequired
                        ? R.plurals.ui_search_results_passengersBirthDate_birthDateIsRequired
                        : R.plurals.ui_search_results_passengersBirthDate_birthDateIsNotRequired),
                cursor.getCount()).format());

        // Display the skip button only when not required.
        if (mRequired) {
            mSkipBtn.setVisibility(View.GONE);
        } else {
            mSkipBtn.setVisibility(View.VISIBLE);
        }

        mPassengersContainer.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(l());

        if (CursorUtils.moveToFirst(cursor)) {
            do {
                // Find or create a passenger birth date.
                final String passengerId = cursor.getString(PassengerColumns.ID);
                final DateComponents dateComponentsFromBase = CursorDates.getDateComponents(cursor,
                        PassengerColumns.BIRTH_DATE);

                // Reuses an entry restored from the saved state or built by an earlier load, so a
                // date picked before recreation survives. New rows get an entry with no date.
                PassengerBirthDate passengerBirthDate = findPassengerBirthDate(passengerId);
                if (passengerBirthDate == null) {
                    passengerBirthDate = new PassengerBirthDate(passengerId);
                    mPassengerBirthDates.add(passengerBirthDate);
                }

                // Get the date put in the button.
                final DateComponents dateComponentsToSet = dateComponentsFromBase != null ? dateComponentsFromBase : passengerBirthDate.birthDate;

                // Get the passenger name as a hint.
                mPassengerForm.firstName = cursor.getString(PassengerColumns.FIRST_NAME);
                mPassengerForm.lastName = cursor.getString(PassengerColumns.LAST_NAME);
                final String hint = mPassengerForm.getDisplayName();

                // Inflate view
                final FloatingHintDateButton passengerView = (FloatingHintDateButton) inflater
                        .inflate(R.layout.list_item_passenger_birth_date, mPassengersContainer,
                                false);
                // Every button is inflated from the same layout and so shares one view id.
                // Excluding the buttons from the parent's saved state keeps the dates that come
                // from mPassengerBirthDates.
                passengerView.setSaveFromParentEnabled(false);
                passengerView.setFormatter(mDateLabelFormatter);
                // The tag lets updateBirthDate find this button by passenger id.
                passengerView.setTag(passengerId);
                passengerView.setOnClickListener(
                        new DateButtonClickListener(passengerView, passengerId));
                passengerView.setHint(hint);
                passengerView.setFloatingHint(hint);
                passengerView.setDateComponents(dateComponentsToSet);
                mPassengersContainer.addView(passengerView);
            } while (cursor.moveToNext());
        }

        mContainerView.setVisibility(View.VISIBLE);
        // Applies the current loading state to the newly built buttons.
        updateLoadingState();
    }

    /**
     * Only a change of value triggers a refresh, so repeated calls with the same value do nothing.
     */
    private void setLoading(boolean loading) {
        if (mLoading != loading) {
            mLoading = loading;
            updateLoadingState();
        }
    }

    private void updateLoadingState() {
        if (y() == null) {
            return;
        }

        final ActionBarController controller = getActionBarController();
        if (mLoading) {
            controller.showProgress();
        } else {
            controller.hideProgress();
        }

        final DiscardDoneBar bar = controller.getDiscardDoneBar();
        // The done button is only updated when at() is true, and it is enabled according to
        // hasAllRequiredDates.
        if (bar != null && at()) {
            bar.setLoading(mLoading);
            bar.setDoneEnabled(hasAllRequiredDates());
        }

        // While an upload runs, all date buttons and the skip button are disabled so no date
        // changes during the chain.
        for (int i = 0; i < mPassengersContainer.getChildCount(); ++i) {
            final View child = mPassengersContainer.getChildAt(i);
            child.setEnabled(!mLoading);
        }

        mSkipBtn.setEnabled(!mLoading);
    }

    /**
     * When required, every entry needs a date, and an empty list counts as complete. When
     * optional, one dated entry is enough and an empty list gives false. Example: two entries with
     * one dated give false when required and true when optional.
     */
    private boolean hasAllRequiredDates() {
        for (PassengerBirthDate passengerBirthDate : mPassengerBirthDates) {
            if (mRequired) {
                if (passengerBirthDate.birthDate == null) {
                    return false;
                }
            } else {
                if (passengerBirthDate.birthDate != null) {
                    return true;
                }
            }
        }
        return mRequired;
    }

    /**
     * Ignores ids that have no entry. Finds the matching button through its passenger-id tag, then
     * refreshes the done button.
     */
    private void updateBirthDate(String passengerId, DateComponents dateComponents) {
        PassengerBirthDate passengerBirthDate = findPassengerBirthDate(passengerId);
        if (passengerBirthDate != null) {
            passengerBirthDate.birthDate = dateComponents;

            // Update the date button if needed
            if (y() != null) {
                for (int i = 0; i < mPassengersContainer.getChildCount(); i++) {
                    final View child = mPassengersContainer.getChildAt(i);
                    if (TextUtils.equals(passengerId, (String) child.getTag())) {
                        ((FloatingHintDateButton) child).setDateComponents(dateComponents);
                        break;
                    }
                }
            }

            updateLoadingState();
        }
    }

    /**
     * True while any entry still waits for upload. Saved entries are removed, so this ends the
     * chain once every dated entry has been sent.
     */
    private boolean hasPendingBirthDate() {
        for (PassengerBirthDate passengerBirthDate : mPassengerBirthDates) {
            if (passengerBirthDate.birthDate != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search by id. passengerId must not be null, and null entries are skipped.
     */
    private PassengerBirthDate findPassengerBirthDate(String passengerId) {
        for (PassengerBirthDate passengerBirthDate : mPassengerBirthDates) {
            if (passengerBirthDate != null && passengerId.equals(passengerBirthDate.passengerId)) {
                return passengerBirthDate;
            }
        }
        return null;
    }

    /**
     * One passenger's entered date, Parcelable so the list can go into the saved state. The id is
     * fixed; the date changes as the user picks.
     */
    public static final class PassengerBirthDate implements Parcelable {
        final String passengerId;
        DateComponents birthDate;

        private PassengerBirthDate(String passengerId) {
            this.passengerId = passengerId;
        }

        /**
         * Reads the fields in the order writeToParcel writes them, so the two methods must change
         * together.
         */
        private PassengerBirthDate(Parcel source, ClassLoader classLoader) {
            passengerId = source.readString();
            birthDate = source.readParcelable(classLoader);
        }

        /**
         * Without a date the values are empty, so an update with them writes no column.
         */
        public ContentValues toContentValues() {
            final ContentValues contentValues = new ContentValues();
            if (birthDate != null) {
                contentValues.put("passenger_birth_date", birthDate.toMillis());
            }
            return contentValues;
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

        public static final ParcelableCreator<PassengerBirthDate> CREATOR =
                new ParcelableCreator<PassengerBirthDate>() {
                    @Override
                    public PassengerBirthDate createFromParcel(Parcel source, ClassLoader classLoader) {
                        return new PassengerBirthDate(source, classLoader);
                    }

                    @Override
                    public PassengerBirthDate[] newArray(int size) {
                        return new PassengerBirthDate[size];
                    }
                };
    }

    /**
     * Each index must match its column's position in PROJECTION.
     */
    private static interface PassengerColumns {
        static final String[] PROJECTION = new String[] {
                "passenger_id", "passenger_first_name", "passenger_last_name",
                "passenger_birth_date",
        };

        static final int ID = 0;
        static final int FIRST_NAME = 1;
        static final int LAST_NAME = 2;
        static final int BIRTH_DATE = 3;
    }

    /**
     * Bound to one button so the picker opens at that button's current date.
     */
    private final class DateButtonClickListener implements View.OnClickListener {
        private final FloatingHintDateButton dateButton;
        private final String passengerId;

        private DateButtonClickListener(FloatingHintDateButton button, String passengerId) {
            dateButton = button;
            this.passengerId = passengerId;
        }

        @Override
        public void onClick(View v) {
            DateComponents dateComponents = dateButton.getDateComponents();
            if (dateComponents == null) {
                // With no date yet, the picker opens at 1 January 1982.
                dateComponents = DateComponents.ofDate(1982, 1, 1);
            }

            final DatePickerDialogFragment f = DatePickerDialogFragment.newInstance(dateComponents);
            f.setListener(mDatePickerListener);
            // The tag lets onActivityCreated find this dialog after recreation.
            f.a(n(), "fragment:datePicker");
            // Recorded for onDateSet, which receives only the date. It is kept in the saved state
            // so a result delivered after recreation still reaches this passenger.
            mSelectedPassengerId = passengerId;
        }
    }

    /**
     * onAskLater fires from the skip button. onAllDatesCompleted fires when every loaded
     * passenger's date has been uploaded since the last cursor.
     */
    public static interface OnPassengerBirthDatesListener {

        public void onAskLater();

        public void onAllDatesCompleted();
    }
}
