/*
 * Lets the user choose one of a booking's passengers and enter a phone number for them, then sends
 * that number to the API and writes it into the locally stored passenger row. Passengers for the
 * current account are loaded through a loader keyed by the ids passed in the arguments, and
 * updateViews adapts the layout to zero, one or several results. A single scratch `passenger`
 * object is the shared state: the spinner writes its id, the text watcher writes its phone, and
 * submit sends both. updateActionBar keeps the progress indicator, the done button and whether the
 * inputs are enabled in step with the loading flag and with whether both values are filled. The
 * chosen id and typed phone survive recreation through saved state, and the instance itself is
 * retained.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.request.PassengerRequest;
import com.raldatra.android.provider.ProviderContract.Passengers;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.util.KeyboardUtils;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.DiscardDoneBar;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.FloatingHintSpinner;
import com.raldatra.android.widget.ListBackedAdapter;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class PassengerPhoneFragment extends BaseFragment2 {
    /**
     * Told after the server accepts the phone; may be null, so every use checks it first.
     */
    private Listener listener;

    private View container;
    private TextView header;
    private FloatingHintSpinner passengersSpinner;
    private FloatingHintEditText phoneField;

    private PassengerAdapter passengerAdapter;

    /**
     * True while the update request is in flight; change it only through setLoading so the action
     * bar and inputs follow.
     */
    private boolean loading;
    private List<String> passengerIds;
    private boolean isMixedCarriers;
    /**
     * Not one of the loaded passengers: it holds only the selected id and the typed phone. It is
     * created in onCreate, so the callbacks and view code that use it rely on onCreate having run.
     */
    private Passenger passenger;
    private TrackingContext sourceTracking;
    /**
     * Null until the loader delivers and again after a reset; updateViews counts null as zero
     * passengers.
     */
    private List<Passenger> passengers;

    private final TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke copies the text into the model and re-evaluates the done button, so
            // clearing the field disables it at once.
            passenger.phone = phoneField.getTextAsNullableString();
            updateActionBar();
        }
    };

    private final ApiCallback<ResponseBody> apiCallback = new ApiCallback<ResponseBody>() {

        @Override
        protected void onRequestFinished(boolean success) {

            // The success flag is ignored here: loading is cleared whatever the outcome.
            setLoading(false);
        }

        @Override
        protected void handleResponse(ResponseBody response, Response networkResponse) {
            // Update locally the passenger phone.
            ContentValues values = passenger.buildContentValues(false, false);
            // Mirrors the saved phone into the local provider row for this passenger id, so
            // locally stored data carries the new number.
            getApplicationContext().getContentResolver().update(Passengers.forId(passenger.id), values, null, null);

            if (listener != null) {
                listener.onPhoneSaved();
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<List<Passenger>> loaderCallbacks = new AccountLoaderCallbacks<List<Passenger>>() {

        @Override
        public void onLoaderReset(Loader<List<Passenger>> loader) {
            super.onLoaderReset(loader);

            // Reacts only to the id this fragment registers in onActivityCreated; dropping the
            // list and refreshing keeps the adapter from holding stale data.
            if (loader.getId() == 140603) {
                passengers = null;
                updateViews();
            }
        }

        @Override
        public Account2 getAccount() {
            // The hosting activity supplies the account; AccountLoaderCallbacks hands it to
            // createAccountLoader.
            return getCaptainActivity().getAccount();
        }

        @Override
        public Loader<List<Passenger>> createAccountLoader(int id, Bundle args, Account2 account) {
            // Other ids get no loader.
            if (id != 140603) {
                return null;
            }

            // The loader is scoped to the account's user id and to the passenger ids from the
            // arguments.
            return new PassengersLoader(getActivity(), account.getUserId(), passengerIds);
        }

        @Override
        public void onLoadFinished(Loader<List<Passenger>> loader, List<Passenger> data) {
            super.onLoadFinished(loader, data);

            if (loader.getId() == 140603) {
                // updateViews returns early when there is no view yet; onViewCreated calls it
                // again, so data that arrives first is still shown.
                passengers = data;
                updateViews();
            }
        }
    };

    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // This local variable shadows the field. Only the id is copied, so a phone already
            // typed is kept when the selection changes.
            Passenger passenger = (Passenger) passengerAdapter.getItem(position);
            PassengerPhoneFragment.this.passenger.id = passenger.id;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // With no selection the id is cleared, which makes hasPassengerAndPhone false and
            // disables done.
            passenger.id = null;
        }
    };

    private boolean hasPassengerAndPhone() {
        // Both must be non-empty; this gates the done button and decides whether submit sends a
        // request or shows a toast.
        return !TextUtils.isEmpty(passenger.id) && !TextUtils.isEmpty(passenger.phone);
    }

    private void updateViews() {
        // The loader can deliver before the view exists or after it is destroyed, when the view
        // fields are null.
        if (getView() == null) {
            return;
        }

        // Update the passengers list.
        passengerAdapter.setItems(passengers);

        // Example: with a null list the count is 0 and the form is hidden; with one passenger no
        // choice is offered; with three the spinner is shown.
        int passengerCount = passengers != null ? passengers.size() : 0;
        header.setText(R.string.ui_search_results_passengerPhone_explanation);
        if (passengerCount == 0) {
            container.setVisibility(View.GONE);

        } else if (passengerCount == 1) {
            // With one passenger there is nothing to pick, so its id is taken directly and its
            // name goes into the hint instead.
            passengersSpinner.setVisibility(View.GONE);

            Passenger passenger = passengers.get(0);
            this.passenger.id = passenger.id;

            CharSequence hint = PlaceholderText.fromResource(getActivity(), R.string.ui_search_results_passengerPhone_phoneHintOnePassenger)
                    .put("passengerName", passenger.getFullName())
                    .build();
            phoneField.setHint(hint);
            phoneField.setFloatingHint(hint);
            // Restores a phone kept from saved state or from a retained instance; the text watcher
            // fires and writes back the same value.
            phoneField.setText(this.passenger.phone);
            container.setVisibility(View.VISIBLE);

        } else if (passengerCount > 1) {
            passengersSpinner.setVisibility(View.VISIBLE);

            // Restores a previously chosen passenger by matching ids. If none matches, the
            // spinner's selection is left as it was.
            if (!TextUtils.isEmpty(passenger.id)) {
                // If a passenger was saved, select it.
                for (int i = 0; i < passengerCount; i++) {
                    Passenger passenger = passengers.get(i);
                    if (this.passenger.id.equals(passenger.id)) {
                        passengersSpinner.setSelection(i);
                        break;
                    }
                }
            }

            phoneField.setHint(R.string.ui_search_results_passengerPhone_phoneHintMultiplePassengers);
            phoneField.setFloatingHint(R.string.ui_search_results_passengerPhone_phoneHintMultiplePassengers);
            phoneField.setText(this.passenger.phone);
            container.setVisibility(View.VISIBLE);
        }
        // Re-evaluated last, once the id and phone have been set by the branch above.
        updateActionBar();
    }

    private void updatePassenger(Passenger passenger) {
        // Disables the inputs before the request is queued, so the values cannot change while it
        // runs.
        setLoading(true);
        PassengerRequest body = PassengerRequest.builder()
                                                .setPhone(passenger.phone)
                                                .build();
        // The result arrives in apiCallback, which clears loading and, on a response, updates the
        // provider and notifies the listener.
        getAccount().getApiClient().updatePassenger(passenger.id, body).enqueue(apiCallback);
    }

    public static PassengerPhoneFragment newInstance(int bookingRequirementsCount, int bookingRequirementsPosition, List<String> passengerIds, boolean isMixedCarriers, TrackingContext sourceTracking) {
        PassengerPhoneFragment fragment = new PassengerPhoneFragment();
        Bundle args = new Bundle();
        args.putInt("arg:bookingRequirementsCount", bookingRequirementsCount);
        args.putInt("arg:bookingRequirementsPosition", bookingRequirementsPosition);
        args.putBoolean("arg:isMixedCarriers", isMixedCarriers);
        // The ids are stored as an ArrayList because that is what the Bundle accepts; onCreate
        // reads them back for the loader.
        args.putStringArrayList("arg:passengerIds", ListUtils.asArrayList(passengerIds));
        args.putParcelable("arg:sourceTracking", sourceTracking);
        fragment.setArguments(args);
        return fragment;
    }

    private void setLoading(boolean loading) {
        // Returns early on an unchanged value, so repeated calls do not redraw the bar.
        if (this.loading == loading) {
            return;
        }

        this.loading = loading;
        updateActionBar();
    }

    /**
     * Requires a view, because the spinner and phone field are touched at the end and are null
     * otherwise.
     */
    private void updateActionBar() {
        if (getView() == null) {
            return;
        }

        BaseActivity activity = getCaptainActivity();
        if (loading) {
            activity.showProgress();

        } else {
            activity.hideProgress();
        }

        DiscardDoneBar discardDoneBar = activity.getDiscardDoneBar();
        // The bar belongs to the activity, so it is only updated while this fragment is the one
        // displayed.
        if (discardDoneBar != null && isDisplayed()) {
            discardDoneBar.setLoading(loading);
            discardDoneBar.setDoneEnabled(hasPassengerAndPhone());
        }

        passengersSpinner.setEnabled(!loading);
        phoneField.setEnabled(!loading);
    }

    @Override
    public void setUserVisible(boolean isVisibleToUser) {
        super.setUserVisible(isVisibleToUser);

        // When shown again, the bar state is reapplied; when hidden, the keyboard opened in
        // onViewCreated is dismissed.
        if (isVisibleToUser) {
            updateActionBar();

        } else {
            KeyboardUtils.hideKeyboard(getActivity(), getView());
        }
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // The screen path is the caller's path with "phone" appended; sourceTracking comes from
        // the arguments in onCreate.
        return sourceTracking.getPath().append("phone");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoaderManager loaderManager = getLoaderManager();
        // The loader starts here because its callbacks reach the activity through
        // getCaptainActivity.
        loaderManager.initLoader(140603, null, loaderCallbacks);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Paired with detach in onDetach.
        apiCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        isMixedCarriers = args.getBoolean("arg:isMixedCarriers");
        passengerIds = args.getStringArrayList("arg:passengerIds");
        sourceTracking = args.getParcelable("arg:sourceTracking");

        // A fresh scratch passenger; a saved id and phone, when present, are restored into it
        // below.
        passenger = new Passenger();
        if (savedInstanceState != null) {
            passenger.id = savedInstanceState.getString("state:selectedPassengerId");
            passenger.phone = savedInstanceState.getString("state:passengerPhone");
        }

        // The instance is kept across configuration changes, so onCreate does not run again and
        // the loaded list and scratch passenger are kept as they are.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passenger_phone, container, false);
    }

    @Override
    public void onDestroyView() {
        // View references are dropped, and the adapter and text watcher are unhooked, so the
        // destroyed views keep no links to this fragment.
        container = null;
        header = null;

        passengersSpinner.setAdapter(null);
        passengersSpinner = null;

        phoneField.removeTextWatcher(textWatcher);
        phoneField = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        apiCallback.detach();

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Before onCreate there is no passenger to save.
        if (passenger == null) {
            return;
        }

        // Only non-empty values are written; a missing key reads back as null in onCreate, which
        // means no selection or no phone.
        if (!TextUtils.isEmpty(passenger.id)) {
            outState.putString("state:selectedPassengerId", passenger.id);
        }

        if (!TextUtils.isEmpty(passenger.phone)) {
            outState.putString("state:passengerPhone", passenger.phone);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getActivity();
        // A new adapter for each view; updateViews fills it from the current list.
        passengerAdapter = new PassengerAdapter(context);

        container = view.findViewById(R.id.container);
        // Hidden until updateViews knows that there is at least one passenger.
        container.setVisibility(View.GONE);

        Bundle args = getArguments();
        int bookingRequirementsCount = args.getInt("arg:bookingRequirementsCount");
        int bookingRequirementsPosition = args.getInt("arg:bookingRequirementsPosition");

        // Shows progress across booking steps: position 0 of 3 shows "1/3". With a single step the
        // title is hidden.
        if (bookingRequirementsCount > 1) {
            view.findViewById(R.id.phone_passenger_title).setVisibility(View.VISIBLE);
            TextView titleProgress = (TextView) view.findViewById(R.id.phone_passenger_title_progress);
            titleProgress.setText((bookingRequirementsPosition + 1) + "/" + bookingRequirementsCount);
        } else {
            view.findViewById(R.id.phone_passenger_title).setVisibility(View.GONE);
        }

        header = (TextView) view.findViewById(R.id.header);
        passengersSpinner = (FloatingHintSpinner) view.findViewById(R.id.passengers_spinner);
        passengersSpinner.setAdapter(passengerAdapter);
        passengersSpinner.setOnItemSelectedListener(itemSelectedListener);

        phoneField = (FloatingHintEditText) view.findViewById(R.id.field_phone);
        phoneField.addTextWatcher(textWatcher);
        EditText control = (EditText) phoneField.getControl();
        // Focuses the phone input and opens the keyboard straight away.
        control.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), control);

        // Shows data already loaded, for example when a retained instance gets a new view.
        updateViews();
    }

    public void clearPhone() {
        // Clears only the model value; the text field and the done button are left as they are.
        passenger.phone = null;
    }

    public void submit() {
        if (!hasPassengerAndPhone()) {
            int placeholderFor = R.string.ui_search_results_passengerPhone_explanation;
            // Uses the wording for several passengers only when more than one was loaded;
            // otherwise the general explanation is shown.
            if (passengers != null && passengers.size() > 1) {
                placeholderFor = R.string.ui_search_results_passengerPhone_explanation_moreThanOnePassenger;
            }

            CharSequence message = PlaceholderText.fromResource(getActivity(), placeholderFor)
                                                  .build();

            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

        } else {
            updatePassenger(passenger);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each spinner row is bound as a TextView showing the passenger's full name, so the row layout
     * must be a TextView.
     */
    private final class PassengerAdapter extends ListBackedAdapter<Passenger> {

        public PassengerAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindItemView(View view, Context context, int position) {
            Passenger passenger = getItem(position);

            TextView tv = (TextView) view;
            tv.setText(passenger.getFullName());
        }
    }

    /**
     * Implemented by the host to move on once the phone is saved.
     */
    public interface Listener {
        void onPhoneSaved();
    }
}
