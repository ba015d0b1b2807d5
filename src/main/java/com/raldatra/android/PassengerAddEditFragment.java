/*
 * Shows a form that adds a new passenger or edits an existing one, depending on whether the
 * arguments hold a passenger id. In edit mode a cursor loader reads the stored passenger into
 * passenger; in add mode a blank Passenger is used. Text watchers, the gender popup and the date
 * picker write the user's edits into passengerState, which is saved across recreation, and
 * populateFields shows those edits in place of the loaded values. submit() sends only the changed
 * fields to the API. Its callbacks then write the result into the content provider and report to
 * the PassengerAddEditListener.
 */
package com.raldatra.android;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.DatePickerDialogFragment;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.Gender;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.request.PassengerRequest;
import com.raldatra.android.http.model.request.PassengerRequest2;
import com.raldatra.android.http.model.response.PassengerResponse;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.DiscardDoneBar;
import com.raldatra.android.widget.FloatingHintDateButton;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.FloatingHintListPopupWindow;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class PassengerAddEditFragment extends BaseFragment2 {
    // Sentinel date meaning the user chose not to give a birth date.
    private static final DateComponents UNKNOWN_BIRTH_DATE = DateComponents.ofDate(1700, 1, 14);
    private View containerView;
    private View warningContainer;
    private TextView headerView;
    private FloatingHintListPopupWindow genderPopup;
    private FloatingHintEditText firstNameField;
    private FloatingHintEditText lastNameField;
    private FloatingHintDateButton birthDateButton;
    private FloatingHintEditText emailField;
    private FloatingHintEditText phoneField;
    /**
     * The passenger that submit() compares edits against: loaded from the provider in edit mode,
     * or blank in add mode. It is null while nothing is loaded, which keeps the form hidden.
     */
    private Passenger passenger;
    /**
     * Holds the changed fields sent by the last update request, so the update callback can write
     * the same values into the local row once the request succeeds.
     */
    private Passenger pendingPassenger;
    private String passengerId;
    /**
     * True when a non-empty passenger id was given. It chooses the loader, the header text, the
     * request type and the tracking suffix.
     */
    private boolean editMode;
    private GenderAdapter genderAdapter;
    /**
     * True while a create or update request is in flight; it disables the inputs and turns
     * submit() into a no-op.
     */
    private boolean loading;
    private TrackingContext sourceTracking;
    /**
     * Holds the user's edits. A null field means the user has not set it, and the loaded value is
     * shown instead.
     */
    private PassengerState passengerState;
    private PassengerAddEditListener listener;

    private final FloatingHintDateButton.DateFormatter birthDateFormatter = new FloatingHintDateButton.DateFormatter() {
        @Override
        public CharSequence format(DateComponents dateComponents) {
            // No date gives an empty label, and the sentinel shows the unknown-date text instead
            // of being formatted as a real date.
            if (dateComponents == null) {
                return "";
            }
            return PassengerAddEditFragment.UNKNOWN_BIRTH_DATE.compareTo(dateComponents) == 0 ? PassengerAddEditFragment.this.getString(R.string.ui_passenger_birthdateUnknown) : DateFormatter.formatLongMonthDate(PassengerAddEditFragment.this.getActivity(), dateComponents);
        }
    };

    private final View.OnClickListener birthDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This flag comes from the loaded passenger, not from the current edit, and is passed
            // to the dialog together with the label resource.
            boolean hasNoBirthDate = PassengerAddEditFragment.this.passenger.birthDate == null;
            DateComponents dateComponents = PassengerAddEditFragment.this.birthDateButton.getDateComponents();
            // When the button has no date or holds the sentinel, the picker opens at a fixed
            // fallback of 1 January 1982 instead.
            if (dateComponents == null || PassengerAddEditFragment.UNKNOWN_BIRTH_DATE.compareTo(dateComponents) == 0) {
                dateComponents = DateComponents.ofDate(1982, 1, 1);
            }
            DatePickerDialogFragment datePickerDialogFragment = DatePickerDialogFragment.newInstance(dateComponents, hasNoBirthDate, R.string.ui_passenger_birthdateKnown);
            datePickerDialogFragment.setCallback(PassengerAddEditFragment.this.datePickerListener);
            // The dialog is shown under this tag so that onActivityCreated can find it after
            // recreation and set this callback again.
            datePickerDialogFragment.show(PassengerAddEditFragment.this.getFragmentManager(), "fragment:datePicker");
        }
    };

    private final FloatingHintListPopupWindow.OnItemSelectedListener genderItemListener = new FloatingHintListPopupWindow.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(FloatingHintListPopupWindow popup) {
            PassengerAddEditFragment.this.passengerState.gender = null;
            PassengerAddEditFragment.this.updateLoadingState();
        }

        @Override
        public void onItemSelected(FloatingHintListPopupWindow popup, int position) {
            // PREFER_NOT_TO_SAY is stored as null. The loader maps a stored null gender to
            // PREFER_NOT_TO_SAY, so in submit() this choice still differs from the loaded value,
            // and the diff then holds a null gender.
            PassengerAddEditFragment.this.passengerState.gender = PassengerAddEditFragment.this.genderAdapter.getItem(position) == Gender.PREFER_NOT_TO_SAY ? null : PassengerAddEditFragment.this.genderAdapter.getItem(position);
            PassengerAddEditFragment.this.updateLoadingState();
        }
    };
    private final TextWatcher firstNameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each watcher copies the full text into passengerState and rechecks whether Done is
            // enabled.
            PassengerAddEditFragment.this.passengerState.firstName = s.toString();
            PassengerAddEditFragment.this.updateLoadingState();
        }
    };
    private final TextWatcher lastNameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            PassengerAddEditFragment.this.passengerState.lastName = s.toString();
            PassengerAddEditFragment.this.updateLoadingState();
        }
    };
    private final TextWatcher emailWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            PassengerAddEditFragment.this.passengerState.email = s.toString();
            PassengerAddEditFragment.this.updateLoadingState();
        }
    };
    private final TextWatcher phoneWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            PassengerAddEditFragment.this.passengerState.phone = s.toString();
            PassengerAddEditFragment.this.updateLoadingState();
        }
    };
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new AccountLoaderCallbacks<Cursor>() {
        // Turns SQL NULL into an empty string, so the text fields and the TextUtils.equals checks
        // in submit() get an empty string for a missing column, not null.
        private String getStringOrEmpty(Cursor cursor, int column) {
            return cursor.isNull(column) ? "" : cursor.getString(column);
        }

        @Override
        public Loader<Cursor> createAccountLoader(int id, Bundle args, Account2 account) {
            // Only loader id 0 is served, and onActivityCreated starts it only in edit mode.
            if (id != 0) {
                return null;
            }
            // The projection order in PassengerFieldNames fixes the column indexes 0 to 5 that
            // onLoadFinished reads.
            return new CursorLoader(PassengerAddEditFragment.this.getActivity(), ProviderContract.Passengers.forId(PassengerAddEditFragment.this.passengerId), PassengerFieldNames.fieldNames, null, null, null);
        }

        @Override
        public Account2 getAccount() {
            return PassengerAddEditFragment.this.getCaptainActivity().getAccount();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            super.onLoadFinished(loader, cursor);
            if (loader.getId() == 0) {
                if (CursorUtils2.moveToFirst(cursor)) {
                    Passenger passenger = new Passenger();
                    // A missing gender becomes PREFER_NOT_TO_SAY so the popup can show a position
                    // for it.
                    passenger.gender = CursorUtils.getGender(cursor, 0) == null ? Gender.PREFER_NOT_TO_SAY : CursorUtils.getGender(cursor, 0);
                    passenger.firstName = getStringOrEmpty(cursor, 1);
                    passenger.lastName = getStringOrEmpty(cursor, 2);
                    // The birth date stays null when absent, and the formatter then shows an empty
                    // label.
                    passenger.birthDate = CursorUtils.getDateComponents(cursor, 3);
                    passenger.email = getStringOrEmpty(cursor, 4);
                    passenger.phone = getStringOrEmpty(cursor, 5);
                    // Setting passenger shows the form and fills the fields, taking passengerState
                    // values first and these values otherwise.
                    PassengerAddEditFragment.this.setPassenger(passenger);
                    return;
                }
                // An empty cursor means no row exists for this id. The listener is told, and with
                // no listener nothing happens.
                if (PassengerAddEditFragment.this.listener != null) {
                    PassengerAddEditFragment.this.listener.onPassengerNotFound();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            super.onLoaderReset(loader);
            if (loader.getId() == 0) {
                // Dropping the passenger hides the form until new data arrives.
                PassengerAddEditFragment.this.setPassenger(null);
            }
        }
    };
    private final DatePickerDialogFragment.Callback datePickerListener = new DatePickerDialogFragment.Callback() {
        @Override
        public void onDateSet(int year, int month, int day) {
            // The month arrives zero-based, so year 1990, month 0 and day 5 becomes 5 January
            // 1990.
            DateComponents dateComponents = DateComponents.ofDate(year, month + 1, day);
            PassengerAddEditFragment.this.passengerState.birthDate = dateComponents;
            PassengerAddEditFragment.this.birthDateButton.setDateComponents(dateComponents);
        }

        @Override
        public void onDateDialogCancelled() {
            // Cancelling stores the sentinel, which the button shows as unknown and which submit()
            // never sends.
            PassengerAddEditFragment.this.passengerState.birthDate = PassengerAddEditFragment.UNKNOWN_BIRTH_DATE;
            PassengerAddEditFragment.this.birthDateButton.setDateComponents(PassengerAddEditFragment.UNKNOWN_BIRTH_DATE);
        }
    };

    private final ApiCallback<PassengerResponse> createPassengerCallback = new ApiCallback<PassengerResponse>() {
        @Override
        protected void onRequestFinished(boolean success) {
            // On success the loading state stays on, keeping the form disabled. Only a failure
            // re-enables the form.
            if (success) {
                return;
            }
            PassengerAddEditFragment.this.setLoading(false);
        }

        @Override
        protected void handleResponse(PassengerResponse response, Response rawResponse) {
            Passenger passenger = response.passenger;
            // The returned passenger is marked selected before it is inserted, so the new local
            // row is stored as selected.
            passenger.isSelected = Boolean.TRUE;
            // The row is built from the response, so it carries the passenger.id that
            // onPassengerCreated then reports.
            getContext().getContentResolver().insert(ProviderContract.Passengers.passengersUri, passenger.toContentValues(true));
            if (PassengerAddEditFragment.this.listener != null) {
                PassengerAddEditFragment.this.listener.onPassengerCreated(passenger.id);
            }
        }
    };

    private final ApiCallback<ResponseBody> updatePassengerCallback = new ApiCallback<ResponseBody>() {
        @Override
        protected void onRequestFinished(boolean success) {
            if (success) {
                return;
            }
            PassengerAddEditFragment.this.setLoading(false);
        }

        @Override
        protected void handleResponse(ResponseBody response, Response rawResponse) {
            // The local row is updated only with the changed fields held in pendingPassenger,
            // matching what the request sent.
            getContext().getContentResolver().update(ProviderContract.Passengers.forId(PassengerAddEditFragment.this.passengerId), PassengerAddEditFragment.this.pendingPassenger.buildContentValues(false, false), null, null);
            if (PassengerAddEditFragment.this.listener != null) {
                PassengerAddEditFragment.this.listener.onPassengerUpdated(PassengerAddEditFragment.this.passengerId);
            }
        }
    };

    public interface PassengerAddEditListener {
        void onNoChanges();

        void onPassengerCreated(String passengerId);

        void onPassengerNotFound();

        void onPassengerUpdated(String passengerId);
    }

    private interface PassengerFieldNames {
        /**
         * onLoadFinished reads these columns by index, so reorder the names and those reads
         * together.
         */
        public static final String[] fieldNames = {"passenger_gender", "passenger_first_name", "passenger_last_name", "passenger_birth_date", "passenger_email", "passenger_phone"};
    }

    /**
     * A Parcelable snapshot of the user's edits, saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final class PassengerState implements Parcelable {
        public static final DefaultLoaderCreator<PassengerState> CREATOR = new DefaultLoaderCreator<PassengerState>() {
            @Override
            public PassengerState createFromParcel(Parcel source, ClassLoader loader) {
                return new PassengerState(source, loader);
            }

            @Override
            public PassengerState[] newArray(int size) {
                return new PassengerState[size];
            }
        };
        Gender gender;
        String firstName;
        String lastName;
        DateComponents birthDate;
        String email;
        String phone;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Gender is written as its string value and rebuilt with Gender.fromValue when read.
            dest.writeString(Gender.toValue(this.gender));
            dest.writeString(this.firstName);
            dest.writeString(this.lastName);
            dest.writeParcelable(this.birthDate, flags);
            dest.writeString(this.email);
            dest.writeString(this.phone);
        }

        private PassengerState() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, so any change must be
         * made in both places.
         */
        private PassengerState(Parcel source, ClassLoader loader) {
            this.gender = Gender.fromValue(source.readString());
            this.firstName = source.readString();
            this.lastName = source.readString();
            // The class loader passed to the creator is needed to unmarshal the DateComponents
            // parcelable.
            this.birthDate = (DateComponents) source.readParcelable(loader);
            this.email = source.readString();
            this.phone = source.readString();
        }
    }

    private void setPassenger(Passenger passenger) {
        this.passenger = passenger;
        refreshViews();
    }

    public void updateLoadingState() {
        // Watchers and setLoading can call this when there is no view, and then the field
        // references are not usable.
        if (getView() == null) {
            return;
        }
        DiscardDoneBar discardDoneBar = getCaptainActivity().getDiscardDoneBar();
        discardDoneBar.setLoading(this.loading);
        // Done follows form validity even while loading, because the bar's loading state is set
        // separately.
        discardDoneBar.setDoneEnabled(isFormValid());
        this.genderPopup.setEnabled(!this.loading);
        this.firstNameField.setEnabled(!this.loading);
        this.lastNameField.setEnabled(!this.loading);
        this.birthDateButton.setEnabled(!this.loading);
        this.emailField.setEnabled(!this.loading);
        this.phoneField.setEnabled(!this.loading);
    }

    private void populateFields() {
        Passenger passenger = this.passenger;
        if (passenger == null) {
            return;
        }
        // Each field shows the value from passengerState when present and the loaded value
        // otherwise. After rotation, for example, a first name the user typed wins over the stored
        // one.
        this.genderPopup.setPosition(this.genderAdapter.getPosition(this.passengerState.gender == null ? passenger.gender : this.passengerState.gender));
        this.firstNameField.setText(this.passengerState.firstName == null ? passenger.firstName : this.passengerState.firstName);
        this.lastNameField.setText(this.passengerState.lastName == null ? passenger.lastName : this.passengerState.lastName);
        this.birthDateButton.setDateComponents(this.passengerState.birthDate == null ? passenger.birthDate : this.passengerState.birthDate);
        this.emailField.setText(this.passengerState.email == null ? passenger.email : this.passengerState.email);
        this.phoneField.setText(this.passengerState.phone == null ? passenger.phone : this.passengerState.phone);
    }

    private void refreshViews() {
        if (getView() != null) {
            // The form stays hidden until a passenger exists.
            this.containerView.setVisibility(this.passenger != null ? View.VISIBLE : View.GONE);
            populateFields();
            updateWarningVisibility();
        }
    }

    private void updateWarningVisibility() {
        // The warning is hidden first and shown only when adding a passenger for an account whose
        // user has an organization.
        this.warningContainer.setVisibility(View.GONE);
        if (this.editMode) {
            return;
        }
        Account2 account = getAccount();
        if (!account.hasUser() || !account.getUser().hasOrganization()) {
            return;
        }
        this.warningContainer.setVisibility(View.VISIBLE);
    }

    private boolean isFormValid() {
        // Done requires a first name, a last name and a selected gender position. Email, phone and
        // birth date are optional.
        return this.firstNameField.hasText() && this.lastNameField.hasText() && this.genderPopup.getPosition() > -1;
    }

    public static PassengerAddEditFragment newInstance(String firstName, String lastName, TrackingContext tracking) {
        return createInstance(null, firstName, lastName, tracking);
    }

    public static PassengerAddEditFragment newEditInstance(String passengerId, TrackingContext tracking) {
        return createInstance(passengerId, null, null, tracking);
    }

    /**
     * Add mode passes a null id and optional prefilled names, and edit mode passes the id with
     * null names. onCreate sets the mode from the id.
     */
    private static PassengerAddEditFragment createInstance(String passengerId, String firstName, String lastName, TrackingContext tracking) {
        PassengerAddEditFragment passengerAddEditFragment = new PassengerAddEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg:passengerId", passengerId);
        bundle.putString("arg:passengerFirstName", firstName);
        bundle.putString("arg:passengerLastName", lastName);
        bundle.putParcelable("arg:sourceTracking", tracking);
        passengerAddEditFragment.setArguments(bundle);
        return passengerAddEditFragment;
    }

    public void setLoading(boolean loading) {
        // The flag is stored even with no activity attached, so onActivityCreated can apply it
        // again through setLoading(this.loading).
        this.loading = loading;
        BaseActivity captainActivity = getCaptainActivity();
        if (captainActivity != null) {
            if (loading) {
                captainActivity.showProgress();
            } else {
                captainActivity.hideProgress();
            }
        }
        updateLoadingState();
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // Appends edit or add to the caller's tracking path. onCreate reads sourceTracking from
        // the arguments.
        return this.sourceTracking.getPath().append(this.editMode ? "edit" : "add");
    }

    @Override
    public String getTrackingLabel() {
        return this.sourceTracking.getLabel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.editMode) {
            // Only edit mode loads from the provider, since add mode already has a blank
            // passenger.
            getLoaderManager().initLoader(0, null, this.loaderCallbacks);
        }
        // Applies the stored loading flag again, so a recreated activity shows progress for a
        // request that is still running.
        setLoading(this.loading);
        // A date picker that survived recreation is found by its tag and given this fragment's
        // listener again.
        DatePickerDialogFragment datePickerDialogFragment = (DatePickerDialogFragment) getFragmentManager().findFragmentByTag("fragment:datePicker");
        if (datePickerDialogFragment != null) {
            datePickerDialogFragment.setCallback(this.datePickerListener);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both API callbacks are bound to the activity here and released in onDetach.
        this.createPassengerCallback.attach(activity);
        this.updatePassengerCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps passenger, loading and the running callbacks across
        // configuration changes; only the views are rebuilt.
        setRetainInstance(true);
        Bundle arguments = getArguments();
        this.passengerId = arguments.getString("arg:passengerId");
        this.sourceTracking = (TrackingContext) arguments.getParcelable("arg:sourceTracking");
        boolean empty = TextUtils.isEmpty(this.passengerId);
        this.editMode = !empty;
        if (empty) {
            // Add mode gets a blank passenger at once, so the form shows without a load and
            // submit() compares against a fresh Passenger.
            setPassenger(new Passenger());
        }
        if (savedInstanceState != null) {
            // passengerState comes from the saved bundle when there is one, and otherwise starts
            // as a new instance with every field unset.
            this.passengerState = (PassengerState) savedInstanceState.getParcelable("state:passenger");
        }
        if (this.passengerState == null) {
            this.passengerState = new PassengerState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passenger_add_edit, container, false);
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives its views, so view references are dropped and the
        // watchers removed here. onViewStateRestored adds the watchers to the next view.
        this.containerView = null;
        this.warningContainer = null;
        this.headerView = null;
        this.genderPopup = null;
        this.firstNameField.removeTextWatcher(this.firstNameWatcher);
        this.firstNameField = null;
        this.lastNameField.removeTextWatcher(this.lastNameWatcher);
        this.lastNameField = null;
        this.birthDateButton = null;
        this.emailField.removeTextWatcher(this.emailWatcher);
        this.emailField = null;
        this.phoneField.removeTextWatcher(this.phoneWatcher);
        this.phoneField = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        this.createPassengerCallback.detach();
        this.updatePassengerCallback.detach();
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The edits are saved so that a fragment rebuilt from this bundle keeps them.
        outState.putParcelable("state:passenger", this.passengerState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.genderAdapter = new GenderAdapter(getActivity());
        this.containerView = view.findViewById(R.id.container);
        this.warningContainer = view.findViewById(R.id.warning_container);
        TextView textView = (TextView) view.findViewById(R.id.add_edit_passenger_header);
        this.headerView = textView;
        if (this.editMode) {
            textView.setText(R.string.ui_passenger_editAPassenger);
        } else {
            textView.setText(R.string.ui_passenger_addAPassenger);
        }
        FloatingHintListPopupWindow floatingHintListPopupWindow = (FloatingHintListPopupWindow) view.findViewById(R.id.field_gender);
        this.genderPopup = floatingHintListPopupWindow;
        floatingHintListPopupWindow.setAdapter(this.genderAdapter);
        this.genderPopup.setOnItemSelectedListener(this.genderItemListener);
        this.firstNameField = (FloatingHintEditText) view.findViewById(R.id.field_first_name);
        this.lastNameField = (FloatingHintEditText) view.findViewById(R.id.field_last_name);
        FloatingHintDateButton floatingHintDateButton = (FloatingHintDateButton) view.findViewById(R.id.field_birth_date);
        this.birthDateButton = floatingHintDateButton;
        floatingHintDateButton.setOnClickListener(this.birthDateClickListener);
        this.birthDateButton.setFormatter(this.birthDateFormatter);
        this.emailField = (FloatingHintEditText) view.findViewById(R.id.field_email);
        this.phoneField = (FloatingHintEditText) view.findViewById(R.id.field_phone);
        this.genderPopup.requestFocus();
        // In edit mode before the loader returns, passenger is null and the form stays hidden.
        refreshViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The watchers are attached only after the framework has restored the views' text, so that
        // restore does not write into passengerState. The setText calls below do go through them.
        this.firstNameField.addTextWatcher(this.firstNameWatcher);
        this.lastNameField.addTextWatcher(this.lastNameWatcher);
        this.emailField.addTextWatcher(this.emailWatcher);
        this.phoneField.addTextWatcher(this.phoneWatcher);
        Bundle arguments = getArguments();
        // Prefilled names from the arguments are applied only on first creation, so they never
        // override restored text.
        if (savedInstanceState == null && arguments != null) {
            String firstName = arguments.getString("arg:passengerFirstName");
            if (!TextUtils.isEmpty(firstName)) {
                this.firstNameField.setText(firstName);
            }
            String lastName = arguments.getString("arg:passengerLastName");
            if (!TextUtils.isEmpty(lastName)) {
                this.lastNameField.setText(lastName);
            }
        }
        updateLoadingState();
    }

    public void submit() {
        // Does nothing while a request is running or before a passenger is loaded.
        if (this.loading || this.passenger == null) {
            return;
        }
        // Only the fields that differ from the loaded passenger are sent.
        Passenger passenger = new Passenger();
        if (!ObjectUtils.equalsNullable(this.passengerState.gender, this.passenger.gender)) {
            passenger.gender = this.passengerState.gender;
        }
        if (!TextUtils.equals(this.passengerState.firstName, this.passenger.firstName)) {
            passenger.firstName = this.passengerState.firstName;
        }
        if (!TextUtils.equals(this.passengerState.lastName, this.passenger.lastName)) {
            passenger.lastName = this.passengerState.lastName;
        }
        if (!ObjectUtils.equalsNullable(this.passengerState.birthDate, this.passenger.birthDate)) {
            DateComponents dateComponents = this.passengerState.birthDate;
            // A birth date is sent only when it changed to a real date; a null date or the
            // sentinel leaves it out of the diff.
            if (dateComponents != null && UNKNOWN_BIRTH_DATE.compareTo(dateComponents) != 0) {
                passenger.birthDate = this.passengerState.birthDate;
            }
        }
        if (!TextUtils.equals(this.passengerState.email, this.passenger.email)) {
            passenger.email = this.passengerState.email;
        }
        if (!TextUtils.equals(this.passengerState.phone, this.passenger.phone)) {
            passenger.phone = this.passengerState.phone;
        }
        // When nothing changed, the listener is told and no request is made. With no listener the
        // call simply returns.
        if (!passenger.hasContent()) {
            PassengerAddEditListener passengerAddEditListener = this.listener;
            if (passengerAddEditListener != null) {
                passengerAddEditListener.onNoChanges();
                return;
            }
            return;
        }
        // Loading is set before the request is enqueued, so the form stays disabled until a failed
        // request re-enables it.
        setLoading(true);
        if (this.editMode) {
            PassengerRequest request = PassengerRequest.builder().setGender(passenger.gender).setFirstName(passenger.firstName).setLastName(passenger.lastName).setBirthdate(passenger.birthDate).setEmail(passenger.email).setPhone(passenger.phone).build();
            // Kept before the request is sent, so updatePassengerCallback can write these same
            // fields to the local row.
            this.pendingPassenger = passenger;
            getAccount().getApiService().updatePassenger(this.passengerId, request).enqueue(this.updatePassengerCallback);
            return;
        }
        // Add mode uses PassengerRequest2 and createPassengerCallback. No pending copy is kept,
        // because the response carries the created passenger.
        PassengerRequest2 request = PassengerRequest2.builder().setGender(passenger.gender).setFirstName(passenger.firstName).setLastName(passenger.lastName).setBirthdate(passenger.birthDate).setEmail(passenger.email).setPhone(passenger.phone).build();
        getAccount().getApiService().createPassenger(request).enqueue(this.createPassengerCallback);
    }

    public void setListener(PassengerAddEditListener listener) {
        this.listener = listener;
    }
}
