/*
 * Collects a supervisor and a reason for an inquiry covering a fixed list of PNR ids, then submits
 * it through the account's API. Two cursor loaders feed the screen. The PNR loader supplies the
 * earliest ticket expiration, shown as a sentence, and reports through the listener when the PNRs
 * already carry inquiries. The supervisor loader fills a spinner, preselected from the user's
 * preferred supervisor. refreshState derives every enabled and progress state from loading, the
 * reason text and supervisorId. A submission stays loading until the request fails or the
 * InquiryCompletionTask it starts reports back.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.Inquiry;
import com.raldatra.android.http.model.Stations;
import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.request.InquiryRequest;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.lang.StringUtils;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.task.CompletionTask;
import com.raldatra.android.sync.task.InquiryCompletionTask;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.text.style.TextSpans;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.date.DateComparisons;
import com.raldatra.android.util.date.Instant;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.FloatingHintSpinner;
import com.raldatra.android.widget.ProgressButton;
import com.raldatra.android.widget.SpinnerCursorAdapter;
import com.raldatra.android.widget.TextViewHelper;

import java.util.List;

public final class InquiryCreateFragment extends BaseFragment2 {

    /**
     * Re-evaluates state on every edit, so the submit button is enabled only while the reason is
     * non-empty.
     */
    private final TextWatcher reasonWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshState();
        }
    };

    /**
     * The view references are nulled in onDestroyView. Because the instance is retained, several
     * methods check getView() before touching them.
     */
    private TextView expirationDateView;
    private FloatingHintSpinner supervisorSpinner;
    private FloatingHintEditText reasonField;
    private ProgressButton submitButton;

    private SupervisorAdapter supervisorAdapter;

    /**
     * Read from the arguments in onCreate and used both as the PNR loader's selection and as the
     * request payload.
     */
    private List<String> pnrIds;
    /**
     * Stays null until the spinner selects a row or the user's preferred supervisor is applied;
     * canSubmit requires it to be non-null.
     */
    private String supervisorId;
    /**
     * The earliest ticket expiration among the PNRs, taken from the first row of the
     * ascending-sorted PNR cursor; null when that cursor is empty or reset.
     */
    private Instant expirationDate;
    /**
     * Changed only through setLoading, so refreshState runs once per actual transition.
     */
    private boolean loading;
    private CreateInquiryListener listener;

    private final AccountLoaderCallbacks<Cursor> loaderCallbacks = new AccountLoaderCallbacks<Cursor>() {
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Clearing the supervisor cursor and reselecting makes indexOfSupervisor return -1, so
            // the spinner selection is set to -1.
            switch (loader.getId()) {
                case Loaders.SUPERVISORS:
                    supervisorAdapter.swapCursor(null);
                    selectDefaultSupervisor();
                    break;
                case Loaders.PNRS:
                    expirationDate = null;
                    updateExpirationText();
                    break;
            }
        }

        @Override
        public Account2 getAccount() {
            return getCaptainActivity().getAccount();
        }

        @Override
        public Loader<Cursor> createAccountLoader(int id, Bundle args, Account2 account) {
            switch (id) {
                case Loaders.SUPERVISORS:
                    // Only supervisors whose supervisor_user_id equals the account's user id,
                    // sorted by last name, then first name, then id so equal names keep a stable
                    // order.
                    return new CursorLoader(getActivity(),
                            ProviderContract.Supervisors.supervisorsUri,
                            SupervisorColumns.projection,
                            "supervisor_user_id = ?",
                            new String[]{account.getUserId()},
                            "supervisor_last_name COLLATE LOCALIZED ASC, supervisor_first_name COLLATE LOCALIZED ASC, supervisor_id ASC");
                case Loaders.PNRS: {
                    // The selection comes entirely from SqlHelper.inClause over pnrIds, so no
                    // selection args are passed; the ascending sort puts the earliest expiration
                    // first.
                    return new CursorLoader(getActivity(),
                            ProviderContract.Pnrs.pnrsUri,
                            PnrColumns.projection,
                            SqlHelper.inClause("pnr_id", pnrIds),
                            null,
                            "pnr_ticket_expiration_date ASC");
                }
            }
            // Reached only for an id not listed in Loaders, which this fragment never initializes.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case Loaders.SUPERVISORS:
                    supervisorAdapter.swapCursor(data);
                    selectDefaultSupervisor();
                    break;
                case Loaders.PNRS:
                    if (CursorUtils2.moveToFirst(data)) {
                        expirationDate = CursorUtils.getInstant(data, PnrQuery.TICKET_EXPIRATION_DATE);
                        // Matches each row's inquiry status against
                        // Inquiry.acceptedOrPendingFilter. If all match, the inquiry counts as
                        // already created; if only some do, it is a conflict; if none do, nothing
                        // is reported. For example, three PNRs with two pending and one open give
                        // allMatch false and anyMatch true, so onInquiryConflict fires.
                        if (CursorQuery.from(data).allMatch(PnrQuery.INQUIRY_STATUS, Inquiry.acceptedOrPendingFilter)) {
                            if (listener != null) {
                                listener.onInquiryCreated();
                            }
                        } else if (CursorQuery.from(data).anyMatch(PnrQuery.INQUIRY_STATUS, Inquiry.acceptedOrPendingFilter)) {
                            if (listener != null) {
                                listener.onInquiryConflict();
                            }
                        }
                    } else {
                        expirationDate = null;
                    }
                    // Runs after both branches, so a null date hides the text instead of leaving a
                    // stale one.
                    updateExpirationText();
                    break;
            }
        }
    };

    private final AdapterView.OnItemSelectedListener supervisorSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Ignores rows without an id and reselection of the current supervisor, so
            // refreshState only runs on a real change.
            final String supervisorId = getSupervisorIdAt(position);
            if (supervisorId != null && !TextUtils.equals(supervisorId, InquiryCreateFragment.this.supervisorId)) {
                InquiryCreateFragment.this.supervisorId = supervisorId;
                refreshState();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submit();
        }
    };

    /**
     * On success, loading is left set here and cleared later by syncListener once the completion
     * task finishes.
     */
    private final ApiCallback<InquiryResponse> requestCallback = new ApiCallback<InquiryResponse>() {

        @Override
        protected void onRequestFinished(boolean success) {
            if (!success) {
                setLoading(false);
            }
        }

        @Override
        protected void handleResponse(InquiryResponse response, retrofit2.Response httpResponse) {
            // Hands the response to InquiryCompletionTask with the account and syncListener; the
            // listener ends the loading state either way.
            new InquiryCompletionTask(getContext(), getApp().getAccount(), syncListener).execute(response);
        }
    };

    /**
     * onInquiryCreated is reported only when the completion task succeeds; on failure the form is
     * simply re-enabled.
     */
    private final CompletionTask.CompletionListener syncListener = new CompletionTask.CompletionListener() {
        @Override
        public void onSuccess() {
            setLoading(false);

            if (listener != null) {
                listener.onInquiryCreated();
            }
        }

        @Override
        public void onFailure() {
            setLoading(false);
        }
    };

    /**
     * The ids are stored as an ArrayList under "arg:pnrIds", the same key onCreate reads back.
     */
    public static InquiryCreateFragment newInstance(List<String> pnrIds) {
        InquiryCreateFragment fragment = new InquiryCreateFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("arg:pnrIds", ListUtils.asArrayList(pnrIds));
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setCreateInquiryListener(CreateInquiryListener listener) {
        this.listener = listener;
    }

    /**
     * The equality check skips redundant refreshes.
     */
    private void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            refreshState();
        }
    }

    /**
     * Activity navigation lock and progress are updated even without a view, so they are released
     * when loading ends after the view is gone. The form controls are only touched while the view
     * exists.
     */
    private void refreshState() {
        final BaseActivity activity = getCaptainActivity();
        if (activity != null) {
            if (loading) {
                activity.lockNavigation();
                activity.showProgress();
            } else {
                activity.unlockNavigation();
                activity.hideProgress();
            }
        }
        if (getView() == null) {
            return;
        }

        supervisorSpinner.setEnabled(!loading);
        reasonField.setEnabled(!loading);
        // Submission needs both an idle state and the canSubmit conditions, so a second tap during
        // a request does nothing.
        submitButton.setEnabled(!loading && canSubmit());
        submitButton.setIsLoading(loading);
    }

    private void updateExpirationText() {
        if (getView() == null) {
            return;
        }

        // buildExpirationText returns null when there is no date, which setTextOrHide is given in
        // that case.
        TextViewHelper.setTextOrHide(expirationDateView, buildExpirationText());
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("cart", "createInquiry");
    }

    @Override
    public void onUserUpdated(User user) {
        super.onUserUpdated(user);
        // The preferred supervisor can only be read once the account has a user, so a user update
        // retries the default selection.
        selectDefaultSupervisor();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both loaders are keyed by the ids in Loaders and share one callback object, which
        // switches on loader.getId().
        getLoaderManager().initLoader(Loaders.PNRS, null, loaderCallbacks);
        getLoaderManager().initLoader(Loaders.SUPERVISORS, null, loaderCallbacks);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // requestCallback is attached to the activity here and detached in onDetach, bracketing
        // the fragment's attachment.
        requestCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pnrIds = getArguments().getStringArrayList("arg:pnrIds");
        // Retaining the instance keeps pnrIds, supervisorId, expirationDate, loading and the
        // callbacks across configuration changes, while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inquiry_create, container, false);
    }

    @Override
    public void onDestroyView() {
        expirationDateView = null;
        supervisorSpinner = null;
        // The watcher is removed before the field reference is dropped, so the old view no longer
        // calls back into this fragment.
        reasonField.removeTextWatcher(reasonWatcher);
        reasonField = null;
        submitButton = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        requestCallback.detach();
        super.onDetach();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        expirationDateView = (TextView) view.findViewById(R.id.expiration_date);
        supervisorSpinner = (FloatingHintSpinner) view.findViewById(R.id.field_supervisor);
        // The adapter is recreated with each view; the loader's cursor reaches it through
        // onLoadFinished, which then reapplies the selection.
        supervisorSpinner.setOnItemSelectedListener(supervisorSelectedListener);
        supervisorAdapter = new SupervisorAdapter(getActivity());
        supervisorSpinner.setAdapter(supervisorAdapter);

        reasonField = (FloatingHintEditText) view.findViewById(R.id.field_reason);
        reasonField.addTextWatcher(reasonWatcher);

        submitButton = (ProgressButton) view.findViewById(R.id.create_inquiry);
        submitButton.setOnClickListener(submitClickListener);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reapplies enabled and progress states after restored view state, since restoring may
        // change the reason text and selection.
        refreshState();
    }

    /**
     * Returns false without a view because the reason can only be read from reasonField.
     */
    private boolean canSubmit() {
        final View view = getView();
        if (view == null) {
            return false;
        }

        return !TextUtils.isEmpty(reasonField.getText())
                && supervisorId != null;
    }

    private void submit() {
        // Guards direct calls as well as clicks, so no request is built from an empty reason or a
        // missing supervisor.
        if (!canSubmit()) {
            return;
        }

        // Loading is set before enqueuing so the controls are disabled before any callback can
        // arrive.
        setLoading(true);

        InquiryRequest request = InquiryRequest.builder()
                .setPnrIds(pnrIds)
                .setReason(reasonField.getText().toString())
                .setSupervisorId(supervisorId)
                .build();
        getAccount().getApi().createInquiry(request).enqueue(requestCallback);
    }

    /**
     * Reads column SupervisorQuery.ID (0, supervisor_id) from the adapter's row; returns null
     * without a view or a row.
     */
    private String getSupervisorIdAt(int position) {
        if (getView() == null) {
            return null;
        }

        final Cursor data = supervisorAdapter.getItem(position);

        return data != null ? data.getString(SupervisorQuery.ID) : null;
    }

    /**
     * Returns -1 when there is no view, no cursor, or the id is not among the loaded supervisor
     * ids.
     */
    private int indexOfSupervisor(String supervisorId) {
        if (getView() == null) {
            return -1;
        }

        final Cursor cursor = supervisorAdapter.getCursor();
        if (cursor == null) {
            return -1;
        }

        return CursorQuery.from(cursor)
                .getStrings(SupervisorQuery.ID)
                .indexOf(supervisorId);
    }

    /**
     * Chooses among three phrasings: today with the time highlighted, tomorrow with the time, or a
     * long month-day date plus the time. Returns null when no expiration date is known.
     */
    private CharSequence buildExpirationText() {
        if (expirationDate == null) {
            return null;
        }

        final FragmentActivity activity = getActivity();
        final String expirationTime = DateFormatter.formatHourMinute(activity, expirationDate);
        if (DateComparisons.isToday(expirationDate)) {
            final CharSequence expirationDateTime = StringUtils.nonBreaking(PlaceholderText.fromResource(activity, R.string.ui_inquiries_create_availableUntilTodayDateTime)
                    .put("expirationTime", expirationTime)
                    .format());
            final CharSequence text = PlaceholderText.fromResource(activity, R.string.ui_inquiries_create_availableUntilToday)
                    .put("expirationDateTime", expirationDateTime)
                    .format();
            // Finds where the inserted date-time phrase landed in the formatted sentence so the
            // highlight span covers exactly those characters.
            final int expirationDateTimeIndex = TextUtils.indexOf(text, expirationDateTime);

            // Highlight the expiration date and time within the sentence
            final SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            spannable.setSpan(TextSpans.highlightBackgroundSpan(),
                    expirationDateTimeIndex,
                    expirationDateTimeIndex + expirationDateTime.length(),
                    0);
            return spannable;
        } else if (DateComparisons.isTomorrow(expirationDate)) {
            // Same structure as the today branch but returned without a highlight span.
            final CharSequence expirationDateTime = StringUtils.nonBreaking(PlaceholderText.fromResource(activity, R.string.ui_inquiries_create_availableUntilTomorrowDateTime)
                    .put("expirationTime", expirationTime)
                    .format());
            return PlaceholderText.fromResource(activity, R.string.ui_inquiries_create_availableUntilTomorrow)
                    .put("expirationDateTime", expirationDateTime)
                    .format();
        } else {
            // Date and time are made non-breaking separately, so each stays on one line while the
            // sentence may wrap between them.
            return PlaceholderText.fromResource(activity, R.string.ui_inquiries_create_availableUntilX)
                    .put("expirationDate", StringUtils.nonBreaking(DateFormatter.formatLongMonthDay(activity, expirationDate)))
                    .put("expirationTime", StringUtils.nonBreaking(expirationTime))
                    .format();
        }
    }

    /**
     * The preferred supervisor is applied only while nothing is chosen, so reloads and user
     * updates never override a selection already made.
     */
    private void selectDefaultSupervisor() {
        if (supervisorId == null) {
            final Account2 account = getAccount();
            if (account.hasUser()) {
                supervisorId = account.getUser().preferredSupervisorId;
            }
        }

        if (getView() != null) {
            supervisorSpinner.setSelection(indexOfSupervisor(supervisorId));
        }
        refreshState();
    }

    /**
     * Passes "supervisor_id" to SpinnerCursorAdapter and shows each row as the joined first and
     * last name.
     */
    private static final class SupervisorAdapter extends SpinnerCursorAdapter {

        public SupervisorAdapter(Context context) {
            super(context, "supervisor_id");
        }

        @Override
        public void bindView(View view, Context context, Cursor data) {
            TextView textView = (TextView) view;
            textView.setText(Stations.joinWords(
                    CursorUtils.getString(data, "supervisor_first_name"),
                    CursorUtils.getString(data, "supervisor_last_name")));
        }
    }

    /**
     * onInquiryCreated fires both when every PNR already has an accepted or pending inquiry and
     * after a submission's completion task succeeds; onInquiryConflict fires only for a partial
     * match.
     */
    public interface CreateInquiryListener {

        void onInquiryConflict();

        void onInquiryCreated();
    }

    private interface Loaders {

        int PNRS = 150917;
        int SUPERVISORS = 150902;
    }

    private interface PnrColumns {

        String[] projection = new String[]{
                "pnr_id"
                , "pnr_ticket_expiration_date"
                , "inquiry_status"
        };
    }

    // Column indexes into PnrColumns.projection
    private interface PnrQuery {

        /**
         * These positions must match PnrColumns.projection; reordering that array without updating
         * them reads the wrong columns.
         */
        int TICKET_EXPIRATION_DATE = 1;
        int INQUIRY_STATUS = 2;
    }

    private interface SupervisorColumns {

        String[] projection = new String[]{
                "supervisor_id"
                , "supervisor_first_name"
                , "supervisor_last_name"
                , "supervisor_user_id"
        };
    }

    // Column indexes into SupervisorColumns.projection
    private interface SupervisorQuery {
        /**
         * Position of supervisor_id in SupervisorColumns.projection.
         */
        int ID = 0;
    }
}
