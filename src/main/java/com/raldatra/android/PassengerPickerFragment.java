/*
 * Lists the passengers of the current account's user whose passenger_is_selected flag is 1 as a
 * single-choice list, and reports clicks, scrolling and selection changes to an optional
 * PassengerPickerListener. A CursorLoader registered under id 31 in onActivityCreated queries the
 * passengers provider. Each finished load first reconciles the stored selection against the new
 * rows, then swaps the cursor into PassengerAdapter and enables either that adapter or
 * EmptyStateAdapter inside one SectionAdapter. The selected id and name are read by the adapter's
 * radio buttons and saved with instance state, and selectPassenger is the only method that assigns
 * them.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.graphics.drawable.InsetColorDrawable;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.CursorAdapterBase;
import com.raldatra.android.widget.EmptyCursorAdapter;
import com.raldatra.android.widget.ListView;
import com.raldatra.android.widget.RadioButton;
import com.raldatra.android.widget.SectionAdapter;

/**
 * A fragment that shows a list of pickable passengers.
 */
public final class PassengerPickerFragment extends BaseFragment2 {

    private static final String ARG_SOURCE_TRACKING = "arg:sourceTracking";
    private static final String STATE_SELECTED_PASSENGER_ID = "state:selectedPassengerId";
    private static final String STATE_SELECTED_PASSENGER_NAME = "state:selectedPassengerName";

    /**
     * Set in onViewCreated and cleared in onDestroyView, so it is null whenever the fragment has
     * no view.
     */
    private ListView listView;

    /**
     * Together with selectedPassengerName, this is null when nothing is selected, for example
     * after a load that returned no rows.
     */
    private String selectedPassengerId;
    private String selectedPassengerName;

    private PassengerAdapter passengerAdapter;
    private EmptyStateAdapter emptyAdapter;
    /**
     * Holds emptyAdapter and passengerAdapter in that order; updateAdapters enables exactly one of
     * them.
     */
    private SectionAdapter compositeAdapter;

    private TrackingContext sourceTracking;
    private PassengerPickerListener pickerListener;

    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new AccountLoaderCallbacks<Cursor>() {

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            super.onLoaderReset(loader);

            // Loader 31 delivers the results, so its reset releases the adapter cursor here.
            if (loader.getId() == 31) {
                passengerAdapter.swapCursor(null);
            }
        }

        @Override
        public Account2 getAccount() {
            // The loader is tied to the account of the hosting activity.
            return getCaptainActivity().getAccount();
        }

        @Override
        public Loader<Cursor> createAccountLoader(int id, Bundle args, Account2 account) {
            if (id == 31) {
                String userId = account.getUserId();
                // With no user id no passenger query is built, and the request falls through to
                // the base implementation below.
                if (!TextUtils.isEmpty(userId)) {
                    return new CursorLoader(
                            getActivity(),
                            ProviderContract.Passengers.passengersUri,
                            PassengerQuery.projection,
                            PassengerQuery.selection,
                            new String[]{ userId },
                            "CASE WHEN (user_organization_id NOT NULL AND passenger_is_ego = 1 AND passenger_is_peer = 0) "
                                    + "OR (passenger_first_name || passenger_last_name = user_first_name || user_last_name) "
                                    + "OR (passenger_last_name || passenger_first_name = user_first_name || user_last_name) THEN 2 "
                                    + "WHEN passenger_is_peer = 0 THEN 1 ELSE 0 END DESC, "
                                    + "CASE WHEN user_organization_id NOT NULL THEN passenger_last_name ELSE passenger_display_name END COLLATE LOCALIZED ASC, "
                                    + "CASE WHEN user_organization_id NOT NULL THEN passenger_first_name END COLLATE LOCALIZED ASC, "
                                    + "passenger_id ASC"
                    );
                }
            }
            return super.createAccountLoader(id, args, account);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            super.onLoadFinished(loader, data);

            if (loader.getId() == 31) {
                // The selection is reconciled before the swap, so the rows bound by the swap
                // already show the reconciled radio state.
                restoreSelection(data);
                passengerAdapter.swapCursor(data);
                // Runs after the swap because it checks the adapter's new cursor for emptiness.
                updateAdapters();
            }
        }

    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter cursor is moved to the clicked position before it is read;
            // column 0 is the id and column 1 the display name, as in PassengerQuery.projection.
            Cursor cursor = passengerAdapter.getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                selectPassenger(cursor.getString(0), cursor.getString(1));
            }

            // The listener is told of the click even when the cursor is missing or cannot reach
            // that position.
            if (pickerListener != null) {
                pickerListener.onItemClicked();
            }
        }

    };

    private final AbsListView.OnScrollListener scrollListener = new ListView.ScrollStateListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only non-idle states (touch scrolling or flinging) count as scrolling; the return to
            // idle is not reported.
            if (pickerListener != null && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                pickerListener.onScrolled();
            }
        }

    };

    /**
     * Creates a new instance.
     *
     * @param sourceTracking the source context for tracking.
     *
     * @return a {@link PassengerPickerFragment} instance.
     */
    public static PassengerPickerFragment newInstance(TrackingContext sourceTracking) {
        // The tracking context travels in the arguments so onCreate can read it back after
        // recreation.
        PassengerPickerFragment fragment = new PassengerPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SOURCE_TRACKING, sourceTracking);
        fragment.setArguments(args);
        return fragment;
    }

    private void selectPassenger(String id, String name) {
        // Nothing is refreshed or reported unless the id or the name differs, with null equal to
        // null, so restoring an unchanged selection fires no callback.
        if (!ObjectUtils.equalsNullable(selectedPassengerId, id) || !ObjectUtils.equalsNullable(selectedPassengerName, name)) {
            selectedPassengerId = id;
            selectedPassengerName = name;

            // The adapter can be null because onCreate restores the selection before onViewCreated
            // creates the adapter.
            if (passengerAdapter != null) {
                passengerAdapter.notifyDataSetChanged();
            }

            if (pickerListener != null) {
                pickerListener.onSelectionChanged(id, name);
            }
        }
    }

    private void updateAdapters() {
        // An empty or missing cursor counts as empty and enables the empty-state row instead of
        // the passenger rows.
        boolean passengersEmpty = CursorUtils2.isEmpty(passengerAdapter.getCursor());

        compositeAdapter.setChildEnabled(passengerAdapter, !passengersEmpty);
        compositeAdapter.setChildEnabled(emptyAdapter, passengersEmpty);
    }

    private void restoreSelection(Cursor cursor) {
        Cursor selectedCursor = null;

        // The previous id is searched for in column 0 of the new rows, so a passenger that is
        // still listed keeps its selection across reloads.
        if (selectedPassengerId != null && !CursorUtils2.isEmpty(cursor)) {
            selectedCursor = CursorQuery.from(cursor)
                    .filter(0, new CursorPredicate.StringEquals(selectedPassengerId))
                    .toCursor();
        }

        if (CursorUtils2.isEmpty(selectedCursor)) {
            // If the previous passenger is gone, or nothing was selected, the first row of the
            // full cursor becomes the selection; on an empty cursor both values stay null and the
            // selection is cleared.
            selectedCursor = cursor;
        }

        String id = null;
        String name = null;
        if (CursorUtils2.moveToFirst(selectedCursor)) {
            // The values are read from selectedCursor, which is positioned on its first row.
            id = selectedCursor.getString(0);
            name = selectedCursor.getString(1);
        }

        selectPassenger(id, name);
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // The screen path is the source context's path with "passengerPicker" appended, while the
        // label is taken unchanged from the source context.
        return sourceTracking.getPath().append("passengerPicker");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    /**
     * Sets the listener that will be notified:
     * <ul>
     * <li>When an item of the list is clicked</li>
     * <li>When the list is scrolled</li>
     * <li>When the selection changes</li>
     * </ul>
     *
     * @param listener the listener to be notified or null
     */
    public void setPickerListener(PassengerPickerListener listener) {
        pickerListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onViewCreated has built the adapters, because a cached result may be
        // delivered at once and onLoadFinished uses them.
        getLoaderManager().initLoader(31, null, loaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceTracking = getArguments().getParcelable(ARG_SOURCE_TRACKING);

        // Routing the restored values through selectPassenger also reports them to a listener that
        // was set before onCreate.
        if (savedInstanceState != null) {
            String id = savedInstanceState.getString(STATE_SELECTED_PASSENGER_ID);
            String name = savedInstanceState.getString(STATE_SELECTED_PASSENGER_NAME);

            selectPassenger(id, name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passenger_picker, container, false);
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // listView is used only when the view exists, since it is null after onDestroyView.
        if (getView() != null && !hidden) {
            listView.refreshScrollState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_SELECTED_PASSENGER_ID, selectedPassengerId);
        outState.putString(STATE_SELECTED_PASSENGER_NAME, selectedPassengerName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackground(new InsetColorDrawable(getActivity()));

        emptyAdapter = new EmptyStateAdapter(getActivity());
        passengerAdapter = new PassengerAdapter(getActivity());

        compositeAdapter = new SectionAdapter();
        // Both children are added disabled; the first finished load enables one of them through
        // updateAdapters.
        compositeAdapter.appendAdapter(emptyAdapter, false);
        compositeAdapter.appendAdapter(passengerAdapter, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(compositeAdapter);
        listView.setFooterEnabled(false);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * A listener interface to be notified of actions while picking passengers.
     */
    public interface PassengerPickerListener {

        /**
         * Called when an item of the list is clicked.
         */
        void onItemClicked();

        /**
         * Called when the list is scrolled.
         */
        void onScrolled();

        /**
         * Called when the selected passenger changes.
         *
         * @param id the selected passenger ID or null if none.
         * @param name the selected passenger display name or null if none.
         */
        void onSelectionChanged(String id, String name);

    }

    private interface PassengerQuery {

        /**
         * Rows are read by index, so id must stay at index 0 and display name at index 1;
         * passenger_is_peer is not read in this class.
         */
        String[] projection = {
                "passenger_id", "passenger_display_name", "passenger_is_peer"
        };

        /**
         * The single placeholder is bound to the account's user id in createAccountLoader.
         */
        String selection = SqlHelper.and("passenger_user_id = ?",
                "passenger_is_selected = 1");

    }

    /**
     * Shows one non-clickable row when the user has no selected passengers; isEnabled returns
     * false for every position, so taps on it are ignored.
     */
    private static final class EmptyStateAdapter extends EmptyCursorAdapter {

        public EmptyStateAdapter(Context context) {
            super(context);
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_pickable_passengers_empty,
                    parent, false);
        }

        @Override
        public void bindView(View view, Context context, int position) {
            // EMPTY
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

    }

    private final class PassengerAdapter extends CursorAdapterBase {

        public PassengerAdapter(Context context) {
            super(context, "passenger_id");
        }

        /**
         * Compares against column 0, the passenger id, so the radio button reflects only the
         * stored id, not the name.
         */
        private boolean isPassengerSelected(Cursor cursor) {
            if (selectedPassengerId != null) {
                String id = cursor.getString(0);
                return selectedPassengerId.equals(id);
            }
            return false;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            // Each row's background is cleared after the base view is built.
            view.setBackground(null);
            return view;
        }

        @Override
        public void bindContentView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Rebinding on notifyDataSetChanged from selectPassenger is what moves the checked
            // radio button to the new selection.
            holder.radioButton.setChecked(isPassengerSelected(cursor));
            holder.label.setText(cursor.getString(1));
        }

        @Override
        public View newContentView(Context context, Cursor cursor, ViewGroup parent) {
            // The holder is stored as the view tag so bindContentView can reuse the child lookups
            // for each recycled row.
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_radioable_passenger, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            holder.label = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);

            return view;
        }

    }

    private static class ViewHolder {

        RadioButton radioButton;
        TextView label;

    }

}
