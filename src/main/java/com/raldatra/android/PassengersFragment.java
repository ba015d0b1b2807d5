/*
 * Shows the account's passengers in a checkable list fed by a loader, in one of two modes. In
 * plain mode, ticking a row writes a selection flag straight to the content provider. In exchange
 * mode, chosen when exchange parameters are passed, the ticked ids stay in an in-memory list. Each
 * finished load swaps the cursor into the adapter, picks between the list, a no-result row and the
 * empty state, and pushes selected names, ids, card ids and cards to the listener. A passenger
 * deleted from the details screen is handed to each new loader while the undo bar shows, and is
 * removed from the provider only when the bar is dismissed.
 */
package com.raldatra.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.animation.AnimationHelper;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.database.CursorColumns;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.function.CursorConsumer;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.graphics.drawable.InsetColorDrawable;
import com.raldatra.android.http.model.TravelCard;
import com.raldatra.android.http.model.User;
import com.raldatra.android.metadata.Metadata;
import com.raldatra.android.model.TripFolder;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.provider.ProviderContract.Passengers;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.format.SubstringHighlighter;
import com.raldatra.android.text.style.ScaledImageSpan;
import com.raldatra.android.transition.TransitionListenerAdapter;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.CardsLayout;
import com.raldatra.android.widget.CheckBox;
import com.raldatra.android.widget.CheckableImageView;
import com.raldatra.android.widget.CursorAdapterBase;
import com.raldatra.android.widget.EmptyCursorAdapter;
import com.raldatra.android.widget.ListView;
import com.raldatra.android.widget.StatefulView;
import com.raldatra.android.widget.TextViewHelper;
import com.raldatra.android.widget.UndoBarController;

import java.util.ArrayList;
import java.util.List;

public final class PassengersFragment extends BaseFragment2 {

    /**
     * Key in the bundle that reloadPassengers builds for the loader, not in the fragment
     * arguments.
     */
    private static final String ARG_QUERY = "arg:query";
    /**
     * The argument keys below are written by createInstance and read back in onCreate,
     * getTrackingScreen and openPassengerDetails.
     */
    private static final String ARG_EXCHANGE_PASSENGERS_PARAMETERS = "arg:exchangePassengersParameters";
    private static final String ARG_EXCHANGED_PNR_ID = "arg:exchangedPnrId";
    private static final String ARG_IS_FOR_SEARCH = "arg:isForSearch";
    private static final String ARG_LIST_SCROLL_POSITION = "arg:listScrollPosition";
    private static final String ARG_SELECTED_PASSENGERS_IDS = "arg:selectedPassengers";
    /**
     * Saved-state keys that keep a pending undo deletion and the exchange selection across
     * recreation.
     */
    private static final String STATE_PASSENGER_ID_TO_DELETE = "state:passengerIdToDelete";
    private static final String STATE_SELECTED_PASSENGER_IDS = "state:selectedPassengerIds";
    /**
     * Tag of the undo token, paired with the passenger id so undoListener can tell its own tokens
     * apart.
     */
    private static final String UNDO_TOKEN_DELETE_PASSENGER = "UNDO_TOKEN_DELETE_PASSENGER";
    private static final String TRANSITION_PASSENGER_LIST = "transition:passengerList";
    /**
     * Request codes that let onActivityResult tell the add screen's result from the details
     * screen's result.
     */
    private static final int REQUEST_CODE_ADD_PASSENGER = 1649;
    private static final int REQUEST_CODE_PASSENGER_DETAIL = 1650;
    private static final int LOADER_ID_PASSENGERS = 30;

    /**
     * Handed to every row's CardsLayout through setCursorProjectionMap; being static, one instance
     * serves all rows.
     */
    private static final CursorColumns projectionMap = CursorColumns.builder()
            .put(0, 5)
            .put(1, 6)
            .put(2, 7)
            .put(3, 8)
            .put(4, 9)
            .put(5, 10)
            .build();
    /**
     * Keeps rows whose value in the given column is in selectedPassengerIds; used only in exchange
     * mode, where onCreate creates that list.
     */
    private final CursorPredicate selectedIdFilter = new CursorPredicate() {
        @Override
        public boolean test(Cursor cursor, int columnIndex) {
            final String id = cursor.getString(columnIndex);
            return selectedPassengerIds.contains(id);
        }
    };
    /**
     * Keeps a card row when column 8 holds a value and either the metadata store knows that card
     * and it is not deprecated, or column 7 reads as true. A null in column 8 always drops the
     * row. The passed column index is not read, and metadataStore must already be set by onCreate.
     */
    private final CursorPredicate passengerFilter = new CursorPredicate() {
        @Override
        public boolean test(Cursor cursor, int columnIndex) {
            final String cardPassengerId = cursor.getString(8);
            if (cardPassengerId != null) {
                final Metadata.CardMetadata cardMetadata = metadataStore.getCard(cardPassengerId);
                return (cardMetadata != null && !cardMetadata.isDeprecated())
                        || CursorUtils.getBoolean(cursor, 7);
            }
            return false;
        }
    };
    /**
     * AccountLoaderCallbacks gets the account through getAccount and passes it to
     * createAccountLoader.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new AccountLoaderCallbacks<Cursor>() {
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            super.onLoaderReset(loader);

            final int loaderId = loader.getId();
            switch (loaderId) {
                case LOADER_ID_PASSENGERS:
                    // Dropping the cursor lets updateAdapter, which then finds none, detach the
                    // list adapter so no closed data is shown.
                    passengersAdapter.swapCursor(null);
                    updateAdapter();
                    break;
            }
        }

        @Override
        public Account2 getAccount() {
            return getCaptainActivity().getAccount();
        }

        @Override
        public Loader<Cursor> createAccountLoader(int id, Bundle args, Account2 account) {
            // The loader gets the user id, the id still waiting for undo, and the query.
            // initLoader passes null args, so the first load runs without a query.
            switch (id) {
                case LOADER_ID_PASSENGERS:
                    return new PassengerSearchLoader(
                            getActivity(),
                            account.getUserId(),
                            passengerIdToDelete,
                            args != null ? args.getString(ARG_QUERY) : null);
            }
            // Any other id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            super.onLoadFinished(loader, data);

            final int loaderId = loader.getId();
            switch (loaderId) {
                case LOADER_ID_PASSENGERS:
                    // The cursor must be swapped in first, because updateAdapter, notifyListener
                    // and notifyCount all read it back from the adapter.
                    passengersAdapter.swapCursor(data);
                    updateAdapter();
                    notifyListener();
                    notifyCount();
                    break;
            }
        }
    };

    private final View.OnClickListener addPassengerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // draw attention to the add passenger button
            final View fab = getActivity().findViewById(R.id.action_add_passenger);
            // The button belongs to the activity's layout and may be absent; a tap on the empty
            // state then does nothing.
            if (fab != null) {
                AnimationHelper.bounce(fab, 4f).start();
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Cursor cursor = passengersAdapter.getCursor();
            // Without a listener, or before the first load, taps are ignored. Otherwise the
            // adapter position is used as the cursor position and the id column is reported.
            if (listener != null && cursor != null) {
                cursor.moveToPosition(position);
                listener.onPassengerClicked(cursor.getString(0));
            }
        }
    };

    private final UndoBarController.UndoCallback undoListener = new UndoBarController.UndoCallback() {
        @Override
        public void onUndo(UndoBarController.UndoToken token) {
            // Matching both tag and id ignores tokens whose passenger is no longer the pending
            // one. Clearing the id before reloading means the restarted loader no longer receives
            // it.
            if (token.matches(UNDO_TOKEN_DELETE_PASSENGER, passengerIdToDelete)) {
                // do not delete this passenger if "undo" is clicked
                passengerIdToDelete = null;

                // reload passengers
                reloadPassengers();
            }
        }

        @Override
        public void onUndoDismissed(UndoBarController.UndoToken token) {
            // Runs the provider delete while the id is still set, then clears it so a later token
            // for the same id no longer matches.
            if (token.matches(UNDO_TOKEN_DELETE_PASSENGER, passengerIdToDelete)) {
                // delete the passenger
                deletePassenger(passengerIdToDelete);
                passengerIdToDelete = null;
            }
        }
    };

    private final CheckableImageView.OnCheckedChangeListener checkChangeListener = new CheckableImageView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CheckableImageView buttonView, boolean isChecked) {
            // INVALID_POSITION means the check box is not in a visible row of the list, so the
            // change is dropped.
            int position = listView.getPositionForView(buttonView);
            if (position == AdapterView.INVALID_POSITION) {
                return;
            }

            final Cursor cursor = passengersAdapter.getCursor();
            if (cursor == null) {
                return;
            }

            // Moving the shared adapter cursor here changes its position for other readers, which
            // all move it themselves before reading.
            cursor.moveToPosition(position);
            final String id = cursor.getString(0);

            // Exchange mode only edits the in-memory list and pushes it through notifyListener,
            // which re-reads the cursor to build names, ids and cards.
            if (isExchange) {
                // list selected passengers instead of updating directly the database
                if (isChecked) {
                    selectedPassengerIds.add(id);
                } else {
                    selectedPassengerIds.remove(id);
                }

                notifyListener();
            } else {
                final ContentValues values = new ContentValues();
                // Same column that deselectAll resets to 0 for all of the user's passengers.
                values.put("passenger_is_selected", isChecked);

                getActivity()
                        .getContentResolver()
                        .update(Passengers.forId(id), values, null, null);
            }
        }
    };
    /**
     * Scroll position from the arguments; updateAdapter applies it once on Lollipop and later,
     * then clears it.
     */
    private ListView.ScrollPosition scrollPosition;
    /**
     * Query carried by the previously shown cursor. updateAdapter compares against it to decide
     * whether to set the adapter again.
     */
    private String lastQuery;
    /**
     * Current search text from setQuery; null when setQuery got null.
     */
    private String query;
    /**
     * Passenger waiting for the undo bar to be dismissed, or null. It is saved in instance state
     * and handed to every loader created while set.
     */
    private String passengerIdToDelete;
    private Metadata metadataStore;
    /**
     * Non-null only for the exchange factories; onCreate derives isExchange from it.
     */
    private TripFolder.Travellers exchangeParameters;
    private boolean isExchange;
    private PassengersAdapter passengersAdapter;
    private EmptyStateAdapter emptyAdapter;
    private ListView listView;
    private StatefulView stateView;
    private PassengersListener listener;
    /**
     * Created only in exchange mode, through setSelectedPassengerIds; stays null in plain mode.
     */
    private List<String> selectedPassengerIds;
    /**
     * Kept so onDestroyView can remove the exact listener that onViewCreated added.
     */
    private Transition.TransitionListener transitionListener;

    public static PassengersFragment newInstance() {
        return newInstance(null);
    }

    /**
     * Plain mode: no exchange parameters, so onCreate leaves isExchange false.
     */
    public static PassengersFragment newInstance(ListView.ScrollPosition position) {
        return createInstance(null, null, null, position, false);
    }

    public static PassengersFragment newSearchInstance() {
        return newSearchInstance(null);
    }

    /**
     * Search factories differ only in the flag that getTrackingScreen reads to append a search
     * segment.
     */
    public static PassengersFragment newSearchInstance(ListView.ScrollPosition scrollPosition) {
        return createInstance(null, null, null, scrollPosition, true);
    }

    public static PassengersFragment newExchangeInstance(
            String exchangedPnrId,
            TripFolder.Travellers exchangeParameters,
            List<String> selectedPassengerIds) {

        return newExchangeInstance(exchangedPnrId, exchangeParameters, selectedPassengerIds, null);
    }

    /**
     * Exchange mode: the non-null parameters set isExchange, and the ids seed the initial
     * selection unless saved state overrides them.
     */
    public static PassengersFragment newExchangeInstance(
            String exchangedPnrId,
            TripFolder.Travellers exchangeParameters,
            List<String> selectedPassengerIds,
            ListView.ScrollPosition scrollPosition) {

        return createInstance(
                exchangedPnrId,
                exchangeParameters,
                selectedPassengerIds,
                scrollPosition,
                false);
    }

    public static PassengersFragment newExchangeSearchInstance(
            String exchangedPnrId,
            TripFolder.Travellers exchangeParameters,
            List<String> selectedPassengerIds) {

        return newExchangeSearchInstance(exchangedPnrId, exchangeParameters, selectedPassengerIds, null);
    }

    public static PassengersFragment newExchangeSearchInstance(
            String exchangedPnrId,
            TripFolder.Travellers exchangeParameters,
            List<String> selectedPassengerIds,
            ListView.ScrollPosition scrollPosition) {

        return createInstance(
                exchangedPnrId,
                exchangeParameters,
                selectedPassengerIds,
                scrollPosition,
                true);
    }

    /**
     * Single place that fills the arguments. The id list goes through ListUtils.asArrayList
     * because putStringArrayList takes an ArrayList.
     */
    private static PassengersFragment createInstance(
            String exchangedPnrId,
            TripFolder.Travellers exchangeParameters,
            List<String> selectedPassengerIds,
            ListView.ScrollPosition position,
            boolean isSearch) {

        final PassengersFragment fragment = new PassengersFragment();

        final Bundle args = new Bundle();
        args.putParcelable(ARG_EXCHANGE_PASSENGERS_PARAMETERS, exchangeParameters);
        args.putString(ARG_EXCHANGED_PNR_ID, exchangedPnrId);
        args.putBoolean(ARG_IS_FOR_SEARCH, isSearch);
        args.putParcelable(ARG_LIST_SCROLL_POSITION, position);
        args.putStringArrayList(ARG_SELECTED_PASSENGERS_IDS, ListUtils.asArrayList(selectedPassengerIds));

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Prefills the account user's first and last names only when a load has finished with zero
     * rows and the account has a user. Any other case, such as no adapter yet, no cursor or a
     * non-empty list, opens a blank add screen. Exchange mode picks the exchange activity in both
     * branches.
     */
    private Intent createAddPassengerIntent() {
        final Context context = getContext();
        final TrackingContext trackingContext = getScreenTracker();
        Intent intent = null;

        if (passengersAdapter != null) {
            final Cursor cursor = passengersAdapter.getCursor();
            if (cursor != null && cursor.getCount() == 0) {
                final Account2 account = getAccount();
                if (account.hasUser()) {
                    final User user = account.getUser();
                    if (isExchange) {
                        intent = ExchangePassengerAddEditActivity.createIntentWithIds(
                                context,
                                user.firstName,
                                user.lastName,
                                trackingContext);
                    } else {
                        intent = PassengerAddEditActivity.editPassengerWithNamesIntent(
                                context,
                                user.firstName,
                                user.lastName,
                                trackingContext);
                    }
                }
            }
        }

        if (intent == null) {
            // launch without pre-filled user names
            if (isExchange) {
                intent = ExchangePassengerAddEditActivity.createIntent(context, trackingContext);
            } else {
                intent = PassengerAddEditActivity.addPassengerIntent(context, trackingContext);
            }
        }

        return intent;
    }

    private CharSequence buildEmptySubtitle() {
        final Context context = getContext();

        // replaces the "icon" placeholder with the add passenger icon
        final PlaceholderText text = PlaceholderText.fromResource(context, R.string.ui_passenger_noPassengersSubtitle);
        // The non-breaking space keeps the image glued to the word before it; the '+' is the
        // character the ScaledImageSpan covers, and the trailing space separates it from what
        // follows.
        return text.put("icon", new SpannedBuilder()
                .appendChar('\u00a0')
                .openSpan(new ScaledImageSpan(context, R.drawable.ic_hint_add_passenger, 1))
                .appendChar('+')
                .closeSpan()
                .appendChar(' ')
                .build())
                .build();
    }

    /**
     * Load the passenger list. Can be an all loading or a filtering.
     */
    private void reloadPassengers() {
        // Skips the restart while the fragment is not added, for example when setQuery is called
        // before attach.
        if (isAdded()) {
            Bundle args = new Bundle();
            args.putString(ARG_QUERY, query);
            // restartLoader replaces the old loader, so the new query and current
            // passengerIdToDelete reach the next load.
            getLoaderManager().restartLoader(LOADER_ID_PASSENGERS, args, loaderCallbacks);
        }
    }

    private void deletePassenger(String id) {
        final ContentResolver cr = getActivity().getContentResolver();
        final Uri uri = Passengers.forId(id);
        // No selection is given, so the passenger URI alone picks the row; the URI is wrapped by
        // ProviderContract.withNeedSyncToNetwork first.
        cr.delete(ProviderContract.withNeedSyncToNetwork(uri), null, null);
    }

    /**
     * Reports -1 when no cursor is loaded, so listeners can tell an unloaded list from an empty
     * one that reports 0.
     */
    private void notifyCount() {
        final Cursor cursor = passengersAdapter.getCursor();
        if (cursor == null) {
            if (listener != null) {
                listener.onCountChanged(-1);
            }
        } else if (listener != null) {
            listener.onCountChanged(cursor.getCount());
        }
    }

    /**
     * Pushes the current selection to the listener. It stops when there is no cursor or when the
     * cursor extras carry a non-empty query, so search results never change the reported
     * selection.
     */
    private void notifyListener() {
        final Cursor cursor = passengersAdapter.getCursor();

        if (cursor == null) {
            return;
        } else if (!TextUtils.isEmpty(cursor.getExtras().getString("extra:query"))) {
            // do not notify from search result
            return;
        }

        final CursorQuery query = CursorQuery.from(cursor);

        // Exchange mode keeps rows whose id is in selectedPassengerIds; plain mode keeps rows
        // whose column 3 passes CursorPredicate.IS_EMPTY.
        if (isExchange) {
            query.filter(0, selectedIdFilter);
        } else {
            query.filter(3, CursorPredicate.IS_EMPTY);
        }

        // extract data
        final List<String> passengerIds = query.toStringList(0);
        final List<String> passengerNames = query.toStringList(1);
        final List<String> cardIds = new ArrayList<>();

        // Each kept row is a SectionCursor whose section cursor holds that passenger's cards. Card
        // ids come from column 4 of the cards passing passengerFilter, and each section cursor is
        // closed once read.
        query.forEach(new CursorConsumer() {
            @Override
            public void accept(Cursor cursor) {
                final SectionCursor sectionCursor = (SectionCursor) cursor;
                final Cursor cardCursor = sectionCursor.getSectionCursor();

                cardIds.addAll(CursorQuery.from(cardCursor)
                        .filter(8, passengerFilter)
                        .toStringList(4));
                cardCursor.close();
            }
        });

        // Second pass calls getSectionCursor again and maps every card to a TravelCard without
        // passengerFilter. Cards can therefore include rows whose ids were left out of cardIds.
        final List<TravelCard> cards = new ArrayList<>();
        query.forEach(new CursorConsumer() {
            @Override
            public void accept(Cursor cursor) {
                final SectionCursor sectionCursor = (SectionCursor) cursor;
                final Cursor cardCursor = sectionCursor.getSectionCursor();
                final CursorQuery cardQuery = CursorQuery.from(cardCursor);

                cards.addAll(cardQuery.map(new CursorMapper<TravelCard>() {
                    @Override
                    public TravelCard map(Cursor cursor) {
                        return TravelCard.fromCursor(cursor);
                    }
                }));
                cardCursor.close();
            }
        });

        // notify listener
        if (listener != null) {
            listener.onSelectionUpdated(passengerNames, passengerIds);
            listener.onLinkedIdsChanged(cardIds);
            listener.onPassengersLoaded(cards);
        }
    }

    /**
     * Chooses what the list shows: the passenger adapter when the cursor has rows, the no-result
     * adapter when an empty cursor carries a query, and otherwise no adapter with the state view
     * set to 667. For example, with lastQuery "ma", a cursor for "mar" with rows sets the adapter
     * again; a second load for "mar" keeps the current one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateAdapter() {
        // Loads can finish with no view, when listView and stateView are null.
        if (getView() == null) {
            return;
        }

        final Cursor cursor = passengersAdapter.getCursor();

        BaseAdapter adapter = null;
        // Stays true on the no-result path, so emptyAdapter is set again every time it is chosen.
        boolean isNewSearchResult = true;

        if (cursor != null) {
            final String queryResult = cursor.getExtras()
                    .getString("extra:query");
            final boolean isSearching = queryResult != null;

            if (cursor.getCount() > 0) {
                isNewSearchResult = !ObjectUtils.equalsNullable(queryResult, lastQuery);
                adapter = passengersAdapter;
            } else if (isSearching) {
                adapter = emptyAdapter;
            }

            // Updated for every non-null cursor, including empty ones, so the next comparison uses
            // the latest query.
            lastQuery = queryResult;
        }

        if (adapter == null) {
            listView.setAdapter(null);
            stateView.setState(667);
        } else {
            final ListAdapter currentAdapter = listView.getAdapter();
            if (isNewSearchResult || currentAdapter != adapter) {
                listView.setAdapter(adapter);
            }

            stateView.setState(666);
        }

        // The pending scroll position is applied once, together with
        // startPostponedEnterTransition, on the first update that has a view.
        if (BuildVersion.hasLollipop()) {
            if (scrollPosition != null) {
                getActivity().startPostponedEnterTransition();
                listView.setScrollPosition(scrollPosition);
                scrollPosition = null;
            }
        }
    }

    /**
     * Deselects all passengers, or restores the initial selection of the exchange.
     */
    public void deselectAll() {
        // Exchange mode resets the in-memory selection to the exchange's own names, which also
        // refreshes rows and notifies the listener.
        if (isExchange) {
            setSelectedPassengerIds(exchangeParameters.names);
        } else {
            // Plain mode clears the flag on every passenger of the account's user in one provider
            // update.
            final Account2 account = getAccount();
            final String where = "passenger_user_id = ?";
            final String[] args = new String[]{
                    account.getUserId(),
            };

            final ContentValues values = new ContentValues();
            values.put("passenger_is_selected", 0);

            getActivity().getContentResolver()
                    .update(Passengers.passengersUri, values, where, args);
        }
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Exchange mode returns the field itself, so later changes show through. Plain mode reads the
     * ids of rows whose column 3 passes IS_EMPTY. Returns null before the adapter or a cursor
     * exists.
     */
    public List<String> getSelectedPassengerIds() {
        if (isExchange) {
            return selectedPassengerIds;
        } else if (passengersAdapter != null) {
            final Cursor cursor = passengersAdapter.getCursor();
            if (cursor != null) {
                return CursorQuery.from(cursor)
                        .filter(3, CursorPredicate.IS_EMPTY)
                        .toStringList(0);
            }
        }
        return null;
    }

    @Override
    public TrackingPath getTrackingScreen() {
        TrackingPath screen;
        if (isExchange) {
            screen = TrackingPath.of("tickets", "future", "details", "exchange", "search", "passengers");
        } else {
            screen = TrackingPath.of("search", "passengers");
        }

        final Bundle args = getArguments();
        if (args.getBoolean(ARG_IS_FOR_SEARCH)) {
            screen = screen.append("search");
        }

        return screen;
    }

    public void setListener(PassengersListener listener) {
        this.listener = listener;
    }

    public void setQuery(CharSequence query) {
        // Reloads at once; a null query removes the filter from the next load.
        this.query = ObjectUtils.toStringOrDefault(query, null);
        reloadPassengers();
    }

    public void setSelectedPassengerIds(List<String> selectedPassengerIds) {
        // Ignored in plain mode. The list must not be null, since addAll is called on it.
        if (isExchange) {
            if (this.selectedPassengerIds == null) {
                this.selectedPassengerIds = new ArrayList<>();
            }

            // The contents are replaced rather than the list, so a reference returned by
            // getSelectedPassengerIds keeps seeing updates.
            this.selectedPassengerIds.clear();
            this.selectedPassengerIds.addAll(selectedPassengerIds);

            // The adapter is still null when onCreate calls this, so that first call only stores
            // the ids.
            if (passengersAdapter != null) {
                passengersAdapter.notifyDataSetChanged();
                notifyListener();
            }
        }
    }

    public void openPassengerDetails(String sourceName, String passengerId) {
        final Intent intent;

        // Exchange mode also passes the exchanged PNR id from the arguments and the current
        // selection. The result comes back under REQUEST_CODE_PASSENGER_DETAIL.
        if (isExchange) {
            final Bundle args = getArguments();
            final String exchangedPnrId = args.getString(ARG_EXCHANGED_PNR_ID);

            intent = ExchangePassengerDetailsActivity.createIntent(
                    getActivity(),
                    exchangedPnrId,
                    sourceName,
                    passengerId,
                    exchangeParameters,
                    selectedPassengerIds,
                    getScreenTracker());
        } else {
            intent = PassengerDetailsActivity.passengerDetailsIntent(
                    getActivity(),
                    sourceName,
                    passengerId,
                    getScreenTracker());
        }

        startActivityForResult(intent, REQUEST_CODE_PASSENGER_DETAIL);
    }

    public void startAddPassenger() {
        // The result returns to onActivityResult under REQUEST_CODE_ADD_PASSENGER.
        startActivityForResult(createAddPassengerIntent(), REQUEST_CODE_ADD_PASSENGER);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Null args mean the first load has no query; initLoader reuses an existing loader with
        // this id instead of starting a new one.
        getLoaderManager().initLoader(LOADER_ID_PASSENGERS, null, loaderCallbacks);

        // The add button lives in the activity's layout, so it is looked up there and may be
        // absent.
        final View addButton = getActivity().findViewById(R.id.action_add_passenger);
        if (addButton != null) {
            addButton.setOnClickListener(v -> startAddPassenger());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ADD_PASSENGER:
                // With result code 1 the data intent is expected to be present. The new
                // passenger's details then open with "FROM_LIST" as source name.
                if (resultCode == 1) {
                    final String id = data.getStringExtra("com.raldatra.android.extra.PASSENGER_ID");
                    openPassengerDetails("FROM_LIST", id);
                }
                break;
            case REQUEST_CODE_PASSENGER_DETAIL:
                if (resultCode == 1) {
                    final String passengerId = data.getStringExtra(
                            "com.raldatra.android.extra.PASSENGER_ID");

                    // An empty id skips the whole deletion path. Otherwise the id is marked as
                    // pending, shown in the undo bar and passed to the reload; the provider delete
                    // waits for undoListener.
                    if (!TextUtils.isEmpty(passengerId)) {
                        passengerIdToDelete = passengerId;
                        getCaptainActivity().showUndoBar(
                                R.string.ui_passenger_deleted,
                                new UndoBarController.UndoToken(UNDO_TOKEN_DELETE_PASSENGER, passengerId));

                        // reload passengers
                        reloadPassengers();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Registers undoListener for the whole attached lifetime; onDetach removes it before the
     * parent detaches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // we'll need the activity to access the undo bar
        getCaptainActivity().addUndoCallback(undoListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // isExchange must be set before setSelectedPassengerIds runs below, because that method
        // does nothing in plain mode.
        exchangeParameters = args.getParcelable(ARG_EXCHANGE_PASSENGERS_PARAMETERS);
        scrollPosition = args.getParcelable(ARG_LIST_SCROLL_POSITION);
        List<String> selectedPassengerIds = args.getStringArrayList(ARG_SELECTED_PASSENGERS_IDS);

        isExchange = exchangeParameters != null;
        metadataStore = Metadata.getInstance(getActivity());

        // Saved state overrides the argument selection and restores a deletion still waiting for
        // the undo bar.
        if (savedInstanceState != null) {
            passengerIdToDelete = savedInstanceState.getString(STATE_PASSENGER_ID_TO_DELETE);
            selectedPassengerIds = savedInstanceState.getStringArrayList(STATE_SELECTED_PASSENGER_IDS);
        }

        if (isExchange) {
            // With no saved or passed selection, the exchange's own names become the initial
            // selection.
            if (selectedPassengerIds == null) {
                selectedPassengerIds = exchangeParameters.names;
            }

            setSelectedPassengerIds(selectedPassengerIds);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passengers, container, false);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroyView() {
        // onViewCreated adds a listener on every new view, so it is removed here to avoid piling
        // up listeners on the window's transition.
        if (BuildVersion.hasLollipop()) {
            final Transition transition = getActivity().getWindow()
                    .getEnterTransition();
            if (transition != null) {
                transition.removeListener(transitionListener);
            }
        }

        // Views are cleared so that updateAdapter, which checks getView, and other callers do not
        // touch a destroyed hierarchy.
        listView = null;
        stateView = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Removed before super.onDetach, while the activity is still reachable.
        getCaptainActivity().removeUndoCallback(undoListener);
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Reset the listView to allow a "scroll to 0" every time we show the current fragment.
        if (getView() != null && !hidden) listView.resetScroll();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending id is saved only when set, so a restore without it leaves
        // passengerIdToDelete null.
        if (passengerIdToDelete != null) {
            outState.putString(STATE_PASSENGER_ID_TO_DELETE, passengerIdToDelete);
        }

        // Saved in both modes; in plain mode the list is null and goes through
        // ListUtils.toArrayList.
        outState.putStringArrayList(STATE_SELECTED_PASSENGER_IDS, ListUtils.toArrayList(selectedPassengerIds));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackground(new InsetColorDrawable(getActivity()));

        // Both adapters are recreated with every view and must exist before any load finishes with
        // a view.
        emptyAdapter = new EmptyStateAdapter(getActivity());
        passengersAdapter = new PassengersAdapter(getActivity());

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setFooterEnabled(false);
        listView.setOnItemClickListener(itemClickListener);

        stateView = (StatefulView) view.findViewById(R.id.state);
        stateView.setEmptyImageResource(R.drawable.ic_empty_passengers);
        stateView.setEmptyTitle(R.string.ui_passenger_noPassengers);
        // The subtitle is built here, as it needs a context for the text and the scaled image.
        stateView.setEmptySubtitle(buildEmptySubtitle());
        stateView.setDataView(listView);
        // Taps on the empty state only bounce the add button; they do not open the add screen.
        stateView.setOnClickListener(addPassengerClickListener);

        // Shared element animation
        if (BuildVersion.hasLollipop()) {
            // Marks the root view with TRANSITION_PASSENGER_LIST for shared-element transitions.
            view.setTransitionName(TRANSITION_PASSENGER_LIST);

            final Transition transition = getActivity().getWindow()
                    .getEnterTransition();
            if (transition != null) {
                // Stored in transitionListener so onDestroyView can remove this exact instance.
                transition.addListener(transitionListener = new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        if (listener != null) {
                            listener.onEnterTransitionEnd();
                        }
                    }
                });
            }
        }
    }

    /**
     * Callbacks triggered by the {@link PassengersFragment}.
     * <p/>
     * {@link PassengersListenerAdapter} provides empty implementations of most of these methods.
     */
    public interface PassengersListener {

        /**
         * Called with the selected passengers once the list is loaded.
         *
         * @param names names of the selected passengers
         * @param ids ids of the selected passengers
         */
        void onSelectionUpdated(List<String> names, List<String> ids);

        /**
         * Called with the ids taken from the cards of the selected passengers.
         *
         * @param ids ids taken from the cards
         */
        void onLinkedIdsChanged(List<String> ids);

        /**
         * Called with the cards of the selected passengers once the list is loaded.
         */
        void onPassengersLoaded(List<TravelCard> cards);

        /**
         * Called with the number of listed passengers, or -1 when no list is loaded.
         */
        void onCountChanged(int count);

        /**
         * Called when the enter transition is over.
         */
        void onEnterTransitionEnd();

        /**
         * Called with the id column of a tapped passenger row.
         */
        void onPassengerClicked(String passengerId);
    }

    /**
     * Views of one row, stored as the row view's tag by newContentView and read back by
     * bindContentView, so each view is looked up once.
     */
    private static class ViewHolder {
        public CheckBox checkBox;
        public TextView textView;
        public CardsLayout cardsLayout;
    }

    /**
     * Inner class, so it reads the fragment's mode, exchange parameters and selection when binding
     * rows.
     */
    private final class PassengersAdapter extends CursorAdapterBase {

        private final SubstringHighlighter highlighter = new SubstringHighlighter();
        private String passengerQuery;

        public PassengersAdapter(Context context) {
            super(context, "passenger_id");
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False only when exchange parameters are complete, matching isEnabled, which then
            // enables some rows only.
            return !isExchange || !exchangeParameters.isComplete();
        }

        /**
         * For example, complete parameters that contain passenger A enable row A and disable every
         * other row. Plain mode, or parameters not yet complete, enables all rows.
         */
        @Override
        public boolean isEnabled(int position) {
            if (isExchange && exchangeParameters.isComplete()) {
                final Cursor cursor = (Cursor) getItem(position);
                final String id = cursor.getString(0);
                return exchangeParameters.containsName(id);
            }
            return true;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = super.newView(context, cursor, parent);
            // The background from the base view is removed.
            view.setBackground(null);
            return view;
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // Records the cursor's query before the base class swaps, so rows bound afterwards
            // highlight the right text; a null cursor clears it.
            passengerQuery = cursor != null ? cursor.getExtras().getString("extra:query") : null;
            return super.swapCursor(cursor);
        }

        @Override
        public void bindContentView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();

            // Highlights the query within the passenger name from column 1; with a null query the
            // name is shown as is.
            highlighter.setHighlightedText(holder.textView, cursor.getString(1), passengerQuery);

            final String passengerId = cursor.getString(0);
            // Exchange mode reads the in-memory selection; plain mode reads the provider flag in
            // column 3.
            final boolean isSelected = isExchange
                    ? selectedPassengerIds.contains(passengerId)
                    : CursorUtils.getBoolean(cursor, 3);

            // The listener is detached while the state is set, so binding a recycled row does not
            // fire checkChangeListener and write a selection change.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(isSelected);
            holder.checkBox.setOnCheckedChangeListener(checkChangeListener);

            // In an exchange, the check box is locked when the travellers are complete or contain this passenger
            final boolean isDisabled = isExchange && (exchangeParameters.isComplete()
                    || exchangeParameters.containsName(passengerId));
            holder.checkBox.setEnabled(!isDisabled);
            // The check box announces the same text as the row's name view.
            holder.checkBox.setContentDescription(TextViewHelper.getText(holder.textView));

            // Bind card info
            holder.cardsLayout.clearCards();
            if (cursor instanceof SectionCursor) {
                // foreign cursor for cards
                final Cursor cards = ((SectionCursor) cursor).getSectionCursor();
                // The section cursor is walked from its current position with moveToNext and
                // closed afterwards.
                while (cards.moveToNext()) {
                    holder.cardsLayout.addCardFromCursor(cards);
                }
                cards.close();
            }
        }

        @Override
        public View newContentView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.list_item_checkable_passenger, parent, false);

            final ViewHolder holder = new ViewHolder();
            holder.cardsLayout = (CardsLayout) view.findViewById(R.id.cards_layout);
            holder.cardsLayout.setCursorProjectionMap(projectionMap);
            holder.checkBox = (CheckBox) view.findViewById(R.id.check_box);

            // bindContentView detaches and re-attaches this listener on every bind, so attaching
            // here only covers the new view.
            holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
            holder.textView = (TextView) view.findViewById(R.id.text);

            view.setTag(holder);
            return view;
        }
    }

    /**
     * Adapter for the query result when nothing was found.
     */
    private static final class EmptyStateAdapter extends EmptyCursorAdapter {

        public EmptyStateAdapter(Context context) {
            super(context);
        }

        @Override
        public View createContentView(Context context, int cursorPosition, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            return inflater.inflate(R.layout.list_item_passengers_empty, parent, false);
        }

        @Override
        public void bindView(View view, Context context, int cursorPosition) {
            final TextView textView = (TextView) view;
            // Always shows the same no-result text, whatever the cursor position.
            textView.setText(R.string.ui_passenger_search_noPassengers);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // All rows are disabled, so the no-result message never takes taps.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    /**
     * Gives empty bodies for four callbacks; subclasses still have to implement onSelectionUpdated
     * and onPassengerClicked.
     */
    public static abstract class PassengersListenerAdapter implements PassengersListener {

        @Override
        public void onLinkedIdsChanged(List<String> ids) {
        }

        @Override
        public void onPassengersLoaded(List<TravelCard> cards) {
        }

        @Override
        public void onCountChanged(int count) {
        }

        @Override
        public void onEnterTransitionEnd() {
        }

    }
}
