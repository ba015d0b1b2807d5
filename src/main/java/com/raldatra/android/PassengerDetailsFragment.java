/*
 * Shows one passenger's details and travel cards in a single list built from three concatenated
 * sections: info, cards, and a placeholder shown when there are no cards. Two cursor loaders feed
 * it: loader 0 reads the passenger row and loader 1 reads that passenger's cards. Each finished
 * load calls refreshList, which turns on either the cards section or the placeholder. Deleting a
 * card is deferred: the card editor returns the card id, the id is held in cardIdToDelete and
 * filtered out of the card query, and the provider row is deleted only when the undo bar is
 * dismissed. Checkbox toggles, the first-run add-card tour, and the options menu's visibility
 * rules (based on passenger, user and exchange parameters) round out the screen.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.animation.AnimationHelper;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.User;
import com.raldatra.android.metadata.Metadata;
import com.raldatra.android.model.Notice;
import com.raldatra.android.model.TripFolder;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.text.style.ScaledImageSpan;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.view.ViewUtils;
import com.raldatra.android.widget.CheckBox;
import com.raldatra.android.widget.CheckThisOutView;
import com.raldatra.android.widget.CheckableImageView;
import com.raldatra.android.widget.ListView;
import com.raldatra.android.widget.NoticeView;
import com.raldatra.android.widget.NullItemAdapter;
import com.raldatra.android.widget.SectionAdapter;
import com.raldatra.android.widget.SectionAdapter2;
import com.raldatra.android.widget.SectionCursorAdapter;
import com.raldatra.android.widget.SectionHeaderView;
import com.raldatra.android.widget.UndoBarController;

import java.util.Collections;

/**
 * Every field set in onCreate comes from the arguments Bundle built by newFragment, so instances
 * must be created through newInstance or newExchangeInstance, or getArguments will be null.
 */
public final class PassengerDetailsFragment extends BaseFragment2 {
    /**
     * Holds the info, cards and placeholder sections in that order; list positions are mapped back
     * to a child adapter and its local position with findChildAt.
     */
    private SectionAdapter concatAdapter;

    private PassengerInfoAdapter infoAdapter;

    private CardsAdapter cardsAdapter;

    private CardsPlaceholderAdapter placeholderAdapter;

    private NoticeView warningView;

    private View warningContainer;

    private ListView listView;

    private CheckThisOutView tourView;

    /**
     * True only when exchange parameters were passed in; it selects the exchange variants of the
     * card and passenger add/edit screens.
     */
    private boolean isExchange;

    /**
     * Passed to the activity's lock state by setLoading; while true, updateTitle clears the action
     * bar title.
     */
    private boolean loading;

    private String passengerId;

    private Passenger passenger;

    /**
     * Null for instances made by newInstance; onPrepareOptionsMenu reads it only after checking
     * isExchange.
     */
    private TripFolder.Travellers exchangeParameters;

    /**
     * Derived from passenger.isWritable in updateCanAddCard; it drives the add-card menu item and
     * whether card rows accept clicks.
     */
    private boolean canAddCard;

    private TrackingContext sourceTracking;

    /**
     * Card hidden from the list while its deletion can still be undone. It is set by
     * onActivityResult, cleared by undo or dismissal, and kept across recreation through
     * onSaveInstanceState.
     */
    private String cardIdToDelete;

    /**
     * Compared with FROM_SEARCH in getTrackingScreen to choose the tracking path.
     */
    private String from;

    private User user;

    /**
     * Optional listener; notifyCallback skips it when it is null.
     */
    private PassengerCallback callback;

    /**
     * Resolves the clicked position to its section first, because raw list positions mix headers
     * and rows from three adapters.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SectionAdapter.SectionItem item = concatAdapter.findChildAt(position);

            if (item.adapter == cardsAdapter) {
                Cursor cursor = cardsAdapter.getItem(item.position);
                if (cursor != null) {
                    // Column 0 is card_id, following CardProjection.
                    String cardId = cursor.getString(0);
                    Intent intent = isExchange
                            ? ExchangeCardAddEditActivity.createIntentWithId(getActivity(), passengerId, cardId, getScreenTracker())
                            : CardAddEditActivity.createEditIntent(getActivity(), passengerId, cardId, getScreenTracker());
                    // Request code 30221 is the one onActivityResult inspects for a card-deleted
                    // result.
                    startActivityForResult(intent, 30221);
                }

            } else if (item.adapter == placeholderAdapter) {
                // Null when the activity has no view with this id, in which case no bounce is
                // played.
                View addCardView = getActivity().findViewById(R.id.action_add_card);
                if (addCardView != null) {
                    AnimationHelper.bounce(addCardView, 4F).start();
                }
            }
        }
    };

    /**
     * Loader 0 reads the passenger, loader 1 reads the cards; both are created through the
     * account-aware base with the activity's current account.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new AccountLoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            super.onLoadFinished(loader, data);

            switch (loader.getId()) {
                case 0:
                    // An empty result leaves passenger null. The info section still gets a
                    // one-item list holding null, which bindView hides, so refreshList sees a
                    // count of 1 and proceeds.
                    if (CursorUtils2.moveToFirst(data)) {
                        passenger = Passenger.fromCursor(data);
                    } else {
                        passenger = null;
                    }
                    infoAdapter.setItems(Collections.singletonList(passenger));
                    // updateCanAddCard may itself refresh the list. The menu is invalidated last
                    // so onPrepareOptionsMenu sees the new passenger and canAddCard.
                    updateCanAddCard();
                    updateTitle();
                    updateWarning();
                    refreshList();
                    getCaptainActivity().supportInvalidateOptionsMenu();
                    break;

                case 1:
                    // swapCursor in CardsAdapter recomputes the agent-card flag before handing the
                    // cursor over.
                    cardsAdapter.swapCursor(data);
                    refreshList();
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            super.onLoaderReset(loader);

            // Only the adapters drop their data here; passenger and canAddCard keep their last
            // values.
            switch (loader.getId()) {
                case 0:
                    // An empty info list makes refreshList return early, so the list keeps its
                    // current adapter state.
                    infoAdapter.setItems(Collections.emptyList());
                    updateTitle();
                    updateWarning();
                    refreshList();
                    break;

                case 1:
                    cardsAdapter.swapCursor(null);
                    refreshList();
                    break;
            }
        }

        @Override
        public Account2 getAccount() {
            return getCaptainActivity().getCurrentAccount();
        }

        @Override
        public Loader<Cursor> createAccountLoader(int loaderId, Bundle args, Account2 account) {
            switch (loaderId) {
                case 0:
                    return new CursorLoader(
                            getActivity(),
                            ProviderContract.Passengers.forId(passengerId),
                            PassengerProjection.projection,
                            null, null, null);

                case 1:
                    String selection = null;
                    String[] selectionArgs = null;

                    // While a deletion is pending, the query excludes that card so it disappears
                    // before the provider row is removed; for example, pending id c7 gives
                    // selection card_id != ? with argument c7.
                    if (!TextUtils.isEmpty(cardIdToDelete)) {
                        selection = "card_id != ?";
                        selectionArgs = new String[]{cardIdToDelete};
                    }

                    // Rows come oldest first by creation time.
                    return new CursorLoader(
                            getActivity(),
                            ProviderContract.Passengers.cardsUri(passengerId),
                            CardProjection.projection,
                            selection, selectionArgs,
                            "card_created_at ASC");
            }

            // Any other loader id gets no loader.
            return null;
        }
    };

    /**
     * Writes a checkbox toggle straight to that card's provider row. It ignores views that no
     * longer map to a list position (-1) or that lie outside the cards section.
     */
    private final CheckableImageView.OnCheckedChangeListener cardCheckedListener = new CheckableImageView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CheckableImageView view, boolean isChecked) {
            int viewPosition = listView.getPositionForView(view);
            if (viewPosition == -1) {
                return;
            }

            SectionAdapter.SectionItem item = concatAdapter.findChildAt(viewPosition);
            if (item.adapter != cardsAdapter) {
                return;
            }

            Cursor c = cardsAdapter.getItem(item.position);
            if (c == null) {
                return;
            }

            Uri uri = ProviderContract.Cards.forId(c.getString(0));
            ContentValues values = new ContentValues();
            // Stored as a Boolean in the card_is_selected column, which bindContentView reads back
            // through column 2.
            values.put("card_is_selected", isChecked ? Boolean.TRUE : Boolean.FALSE);
            getActivity().getContentResolver().update(uri, values, null, null);
        }
    };

    /**
     * Both callbacks act only when the token matches the pending card id, so tokens from other
     * undo bars or earlier deletions are ignored.
     */
    private final UndoBarController.UndoCallback undoListener = new UndoBarController.UndoCallback() {
        @Override
        public void onUndo(UndoBarController.UndoToken token) {
            if (token.matches("UNDO_TOKEN_DELETE_CARD", cardIdToDelete)) {
                cardIdToDelete = null;
                // Nothing was deleted yet; clearing the id and restarting drops the selection
                // filter, so the card reappears.
                getLoaderManager().restartLoader(1, null, loaderCallbacks);
            }
        }

        @Override
        public void onUndoDismissed(UndoBarController.UndoToken token) {
            if (token.matches("UNDO_TOKEN_DELETE_CARD", cardIdToDelete)) {
                // The provider delete runs only now. The id is cleared afterwards so a later token
                // cannot match it again.
                deleteCard(cardIdToDelete);
                cardIdToDelete = null;
            }
        }
    };

    /**
     * Once the overlay is hidden, it is removed from its parent and a preference is written;
     * onActivityCreated checks only whether that key exists, so the tour is not shown again for
     * this account.
     */
    private final CheckThisOutView.CheckThisOutListener tourListener = new CheckThisOutView.CheckThisOutListenerAdapter() {
        @Override
        public void onHidden(CheckThisOutView view) {
            ViewUtils.removeFromParent(view);
            tourView = null;
            getAccount().getPreferences().edit().putBoolean("prefs:tourCardDone", true).apply();
        }
    };

    public static PassengerDetailsFragment newExchangeInstance(String from, String passengerId,
                                                               TripFolder.Travellers parameters,
                                                               TrackingContext tracking) {
        return newFragment(from, passengerId, parameters, tracking);
    }

    public static PassengerDetailsFragment newInstance(String from, String passengerId,
                                                       TrackingContext tracking) {
        return newFragment(from, passengerId, null, tracking);
    }

    /**
     * A null parameters value marks a non-exchange instance, because onCreate sets isExchange from
     * its presence.
     */
    private static PassengerDetailsFragment newFragment(String from, String passengerId,
                                                        TripFolder.Travellers parameters,
                                                        TrackingContext tracking) {
        PassengerDetailsFragment fragment = new PassengerDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg:exchangePassengersParameters", parameters);
        args.putString("arg:from", from);
        args.putString("arg:passengerId", passengerId);
        args.putParcelable("arg:sourceTracking", tracking);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Deletes through the card URI wrapped by ProviderContract.withNeedSyncToNetwork, with no
     * selection; this is called only from onUndoDismissed.
     */
    private void deleteCard(String cardId) {
        getActivity()
                .getContentResolver()
                .delete(
                        ProviderContract.withNeedSyncToNetwork(ProviderContract.Cards.forId(cardId)), null, null);
    }

    /**
     * Used by the delete menu action; the callback receives only the passenger id.
     */
    private void notifyCallback() {
        if (callback != null) {
            callback.onPassengerCardsChanged(passengerId);
        }
    }

    /**
     * Applies the flag to the hosting activity's navigation and UI locks together, but only while
     * attached. It then passes the flag to updateItem for item 0 and refreshes the title, which is
     * empty while loading.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;

        BaseActivity activity = getCaptainActivity();
        if (activity != null) {
            if (loading) {
                activity.lockNavigation();
                activity.lockUi();

            } else {
                activity.unlockNavigation();
                activity.unlockUi();
            }
        }

        updateItem(0, loading);

        updateTitle();
    }

    /**
     * The tour is skipped when LocaleUtils reports accessibility enabled. Otherwise the overlay is
     * inflated without a parent, added over the whole window content and pointed at the add-card
     * action. It is shown after 333 ms; the null check covers onHidden clearing tourView during
     * that delay.
     */
    private void showCardTour() {
        if (LocaleUtils.isAccessibilityEnabled(getActivity())) {
            return;
        }

        tourView = (CheckThisOutView) LayoutInflater.from(getActivity()).inflate(R.layout.check_this_out_view, null);
        tourView.setHighlightedViewId(R.id.action_add_card);
        tourView.setOnCheckThisOutViewListener(tourListener);
        tourView.setTitle(R.string.ui_card_tour_title);
        tourView.setSubtitle(R.string.ui_card_tour_subtitle);
        getActivity().getWindow().addContentView(tourView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        tourView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tourView != null) {
                    tourView.show();
                }
            }
        }, 333);
    }

    /**
     * A title needs a loaded passenger, a known user and no loading in progress; otherwise it is
     * set to null. Users with an organization see the full name, others only the first name.
     */
    private void updateTitle() {
        String title = null;

        if (!loading && (passenger != null) && (user != null)) {
            if (user.hasOrganization()) {
                title = passenger.getFullName();
            } else {
                title = passenger.firstName;
            }
        }

        getCaptainActivity().getSupportActionBar().setTitle(title);
    }


    /**
     * Needs an attached view, a loaded info section and a cards cursor; until all three exist,
     * enabled sections are left unchanged.
     */
    private void refreshList() {
        if (getView() == null) {
            return;
        }

        // If the passenger info are not loaded, do nothing.
        if (infoAdapter.getCount() == 0) {
            return;
        }

        Cursor c = cardsAdapter.getCursor();
        if (c == null) {
            return;
        }

        // Exactly one of the cards and placeholder sections is enabled. For example, 2 card rows
        // enable cards and disable the placeholder, while 0 rows do the reverse.
        boolean hasCards = c.getCount() != 0;

        concatAdapter.setChildEnabled(infoAdapter, true);
        concatAdapter.setChildEnabled(cardsAdapter, hasCards);
        concatAdapter.setChildEnabled(placeholderAdapter, !hasCards);

        listView.setAdapter(concatAdapter);
    }

    /**
     * Refreshes the list only when the value changes, because the enabled state of card rows
     * depends on it.
     */
    private void updateCanAddCard() {
        boolean canAdd = passenger != null
                && passenger.isWritable();
        if (canAddCard != canAdd) {
            canAddCard = canAdd;
            refreshList();
        }
    }

    /**
     * The container is hidden first so a null or non-peer-editable passenger leaves no stale
     * notice. Otherwise an INFO notice is built with the passenger's full name filled into the
     * name placeholder.
     */
    private void updateWarning() {
        if (getView() == null) return;
        warningContainer.setVisibility(View.GONE);
        if (passenger != null && passenger.isPeerEditable()) {
            warningContainer.setVisibility(View.VISIBLE);
            warningView.setNotice(Notice.builder()
                    .setLevel(Notice.Level.INFO)
                    .setText(
                            PlaceholderText.fromResource(getActivity(), R.string.ui_passenger_peerCardsAddEditWarning)
                                    .put("name", passenger.getFullName())
                                    .build()
                    )
                    .build());
        }
    }

    /**
     * Returns true only when a tour overlay existed and dismiss was called on it.
     */
    public boolean hideCardTour() {
        if (tourView != null) {
            tourView.dismiss();
            return true;
        }

        return false;
    }

    public void setCallback(PassengerCallback l) {
        callback = l;
    }

    /**
     * A FROM_SEARCH origin inserts a search segment before details in the source tracking path.
     */
    @Override
    public TrackingPath getTrackingScreen() {
        return "FROM_SEARCH".equals(from)
                ? sourceTracking.getPath().append("search", "details")
                : sourceTracking.getPath().append("details");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    /**
     * Stores the new user, then recomputes the title and the menu, which both depend on it.
     */
    @Override
    public void onUserUpdated(User user) {
        super.onUserUpdated(user);
        this.user = user;

        updateTitle();
        getCaptainActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Both loaders start here. refreshList waits for both results, so the sections appear once the
     * later load finishes. setLoading reapplies the current flag to the newly created activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLoaderManager().initLoader(1, null, loaderCallbacks);
        getLoaderManager().initLoader(0, null, loaderCallbacks);

        setLoading(loading);

        if (!getAccount().getPreferences().contains("prefs:tourCardDone")) {
            showCardTour();
        }
    }

    /**
     * Result 30222 from the card editor carries a deleted card id. Rather than deleting now, the
     * id is held pending, an undo bar with a matching token is shown, and the card loader restarts
     * to hide the card. An empty id, or any other result code for 30221, does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 30221:
                switch (resultCode) {
                    case 30222:
                        String cardId = data.getStringExtra("com.raldatra.android.extra.CARD_ID");
                        if (TextUtils.isEmpty(cardId)) {
                            return;
                        }

                        cardIdToDelete = cardId;
                        getCaptainActivity().showUndoBar(R.string.ui_card_deleted,
                                new UndoBarController.UndoToken("UNDO_TOKEN_DELETE_CARD", cardId));
                        getLoaderManager().restartLoader(1, null, loaderCallbacks);
                        break;
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Paired with removeUndoCallback in onDetach, so undo events reach this fragment only while it
     * is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getCaptainActivity().addUndoCallback(undoListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        exchangeParameters = args.getParcelable("arg:exchangePassengersParameters");
        from = args.getString("arg:from");
        passengerId = args.getString("arg:passengerId");
        sourceTracking = args.getParcelable("arg:sourceTracking");
        isExchange = exchangeParameters != null;

        // Restoring the pending id keeps the card filtered out after recreation and lets a later
        // undo token still match.
        if (savedInstanceState != null) {
            cardIdToDelete = savedInstanceState.getString("state:cardIdToDelete");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_passenger_details, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passenger_details, container, false);
    }

    /**
     * Views are dropped here; updateWarning and refreshList check getView first, so they do not
     * touch these nulled fields afterwards.
     */
    @Override
    public void onDestroyView() {
        listView = null;
        warningContainer = null;
        warningView = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        getCaptainActivity().removeUndoCallback(undoListener);
        super.onDetach();
    }

    /**
     * Returns true for the three handled actions and defers any other item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context context = getContext();
        switch (item.getItemId()) {
            case R.id.action_edit:
                Intent editIntent =
                        isExchange
                                ? ExchangePassengerAddEditActivity.createIntentWithId(context, passengerId,
                                getScreenTracker())
                                : PassengerAddEditActivity.editPassengerIntent(context, passengerId,
                                getScreenTracker());

                startActivity(editIntent);
                break;

            case R.id.action_delete:
                notifyCallback();
                break;

            case R.id.action_add_card:
                // Using the action ends the tour, and its onHidden records it as done.
                if (tourView != null) {
                    tourView.dismiss();
                }

                // A loaded passenger without a birth date gets a toast instead of the card screen;
                // a passenger not yet loaded (null) still proceeds to adding a card.
                if (passenger != null && passenger.birthDate == null) {
                    Toast.makeText(context, R.string.ui_passenger_birthdateRequiredToCreateTravelCards,
                            Toast.LENGTH_LONG).show();

                } else {
                    Intent addIntent =
                            isExchange
                                    ? ExchangeCardAddEditActivity.createIntent(context, passengerId, getScreenTracker())
                                    : CardAddEditActivity.createAddIntent(context, passengerId, getScreenTracker());

                    startActivity(addIntent);
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Without a user or a loaded passenger, items keep the visibility given by the inflated menu
     * resource.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Account2 account = getCaptainActivity().getCurrentAccount();
        if (!account.hasUser() || passenger == null) {
            return;
        }

        User user = account.getUser();
        // True only in exchange mode when this passenger id is among the exchange parameters; such
        // a passenger cannot be deleted or edited here.
        boolean exists = isExchange && exchangeParameters.containsName(passengerId);

        menu.findItem(R.id.action_add_card)
                .setVisible(canAddCard);
        menu.findItem(R.id.action_delete)
                .setVisible(passenger.isEditableBy(user)
                        && !exists);
        menu.findItem(R.id.action_edit)
                .setVisible(
                        passenger.isWritable()
                                && !exists);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cardIdToDelete != null) {
            outState.putString("state:cardIdToDelete", cardIdToDelete);
        }
    }

    /**
     * Refreshes the user from the current account each start, then recomputes canAddCard, the
     * title and the menu.
     */
    @Override
    public void onStart() {
        super.onStart();

        Account2 account = getCaptainActivity().getCurrentAccount();
        if (account.hasUser()) {
            user = account.getUser();
        }

        updateCanAddCard();
        updateTitle();
        getCaptainActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Adapters are recreated with each view and appended in display order: info, cards,
     * placeholder. refreshList then decides which sections are enabled, once both loaders have
     * delivered.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        infoAdapter = new PassengerInfoAdapter(getActivity());
        cardsAdapter = new CardsAdapter(getActivity());
        placeholderAdapter = new CardsPlaceholderAdapter();

        concatAdapter = new SectionAdapter();
        concatAdapter.appendAdapter(infoAdapter, false);
        concatAdapter.appendAdapter(cardsAdapter, false);
        concatAdapter.appendAdapter(placeholderAdapter, false);

        warningContainer = view.findViewById(R.id.warning_container);
        warningView = (NoticeView) view.findViewById(R.id.warning_message);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(concatAdapter);

        refreshList();
    }

    /**
     * Single-item section for the passenger's details. Its rows never accept clicks, and every row
     * reports id 0.
     */
    private static class PassengerInfoAdapter extends SectionAdapter2<Passenger> {
        public PassengerInfoAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindView(View view, Context context, int position) {
            Passenger passenger = getItem(position);
            if (passenger == null) {
                // The passenger is not available locally.
                view.setVisibility(View.GONE);
                return;
            }

            view.setVisibility(View.VISIBLE);

            // Full name
            CharSequence fullName = buildNameText(passenger);
            // Passing 0 means an empty name gets no fallback text, only a disabled view.
            setTextOrDisable(view, R.id.name, fullName, 0);

            // Birth date
            CharSequence birthDate = buildBirthDateText(passenger);
            setTextOrDisable(view, R.id.birth_date, birthDate, R.string.ui_passenger_noBirthdate);

            // Email
            setTextOrDisable(view, R.id.email, passenger.email, R.string.ui_passenger_noEmail);

            // Phone
            setTextOrDisable(view, R.id.phone, passenger.phone, R.string.ui_passenger_noPhone);
        }

        @Override
        public void bindHeaderView(View view, Context context, int position) {
            ((SectionHeaderView) view).setHeaderText(R.string.ui_passenger_infos);
        }

        @Override
        public long getItemIdAt(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.fragment_passenger_detail_info,
                    parent, false);
        }

        @Override
        public View createHeaderView(Context context, int position, ViewGroup parent) {
            return new SectionHeaderView(context);
        }

        /**
         * Joins first and last names with a space only when both are present; for example, first
         * Ana with no last name gives Ana, and both missing give an empty string, which
         * setTextOrDisable shows disabled.
         */
        @Nullable
        private CharSequence buildNameText(Passenger passenger) {
            String fullName = "";

            if (!TextUtils.isEmpty(passenger.firstName)) {
                fullName += passenger.firstName;
            }

            if (!TextUtils.isEmpty(passenger.lastName)) {
                if (!TextUtils.isEmpty(fullName)) {
                    fullName += " ";
                }
                fullName += passenger.lastName;
            }

            return fullName;
        }

        /**
         * The male string is the default, and only a FEMALE gender switches it; a null gender
         * keeps the default. The date is formatted with a long month before being filled into the
         * birthdate placeholder.
         */
        @Nullable
        private CharSequence buildBirthDateText(Passenger passenger) {
            if (passenger.birthDate == null) {
                return null;
            }

            int resId = R.string.ui_passenger_bornOn_male;
            if (passenger.gender != null) {
                switch (passenger.gender) {
                    case FEMALE:
                        resId = R.string.ui_passenger_bornOn_female;
                        break;
                }
            }

            return PlaceholderText.fromResource(getContext(), resId)
                    .put("birthdate", DateFormatter.formatLongMonthDate(getContext(), passenger.birthDate))
                    .build();
        }

        /**
         * Non-empty text enables the view and shows it; empty or null text disables it and shows
         * the fallback string. With disableTextId 0, the view keeps whatever text it already had.
         */
        private void setTextOrDisable(View parent, int id, CharSequence text, int disableTextId) {
            final TextView textView = (TextView) parent.findViewById(id);
            if (textView == null) return;
            if (!TextUtils.isEmpty(text)) {
                textView.setEnabled(true);
                textView.setText(text);
            } else {
                textView.setEnabled(false);
                if (disableTextId > 0) {
                    textView.setText(disableTextId);
                }
            }
        }
    }

    /**
     * Shows one placeholder row under the cards header when there are no cards; it is inner so the
     * constructor can reach getActivity.
     */
    private class CardsPlaceholderAdapter extends NullItemAdapter {
        public CardsPlaceholderAdapter() {
            super(getActivity());
        }

        @Override
        public void bindView(View view, Context context, int position) {
            // The hint text is set when the view is created
        }

        @Override
        public View createHeaderView(Context context, int position, ViewGroup parent) {
            return new SectionHeaderView(context);
        }

        @Override
        public void bindHeaderView(View view, Context context, int position) {
            ((SectionHeaderView) view).setHeaderText(R.string.ui_passenger_cards);
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            TextView textView = (TextView) inflater.inflate(R.layout.list_item_passenger_details_no_card, parent, false);
            textView.setText(buildHintText());
            return textView;
        }

        /**
         * Fills the icon placeholder with a non-breaking space, a plus sign drawn by a
         * ScaledImageSpan of the add-card drawable, and a trailing space.
         */
        private CharSequence buildHintText() {
            Context context = getContext();
            return PlaceholderText.fromResource(context, R.string.ui_passenger_addTravelCardDescription)
                    .put("icon", new SpannedBuilder()
                            .appendChar('\u00a0') // Non breaking space
                            .openSpan(new ScaledImageSpan(context, R.drawable.ic_hint_add_card, 1))
                            .appendChar('+')
                            .closeSpan()
                            .appendChar(' ')
                            .build())
                    .build();
        }

        @Override
        public long getItemIdAt(int position) {
            // Every placeholder row reports id 1.
            return 1;
        }
    }

    /**
     * Cursor columns follow CardProjection: 0 is id, 1 is reference, 2 is the selected flag; the
     * constructor names card_id as the id column.
     */
    private class CardsAdapter extends SectionCursorAdapter {
        private final Metadata metadata;
        /**
         * Recomputed on every swapCursor; it hides all checkboxes when true.
         */
        private boolean hasAgentCard = false;

        /**
         * Matches rows whose value in the given column equals the agent card reference.
         */
        private final CursorPredicate agentCardPredicate = new CursorPredicate() {
            @Override
            public boolean test(Cursor cursor, int columnIndex) {
                return "SNCF.CarteAgentDeVoyages".equals(cursor.getString(columnIndex));
            }
        };


        private CardsAdapter(Context context) {
            super(context, "card_id");
            metadata = Metadata.from(context);
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // A null cursor resets the flag to false; otherwise any single matching reference in
            // column 1 sets it.
            boolean hasAgentCard = cursor != null && CursorQuery.of(cursor).anyMatch(1, agentCardPredicate);
            this.hasAgentCard = hasAgentCard;
            return super.swapCursor(cursor);
        }

        @Override
        public View newHeaderView(Context context, Cursor cursor, ViewGroup parent) {
            return new SectionHeaderView(context);
        }

        @Override
        public void bindHeaderView(View view, Context context, Cursor cursor) {
            ((SectionHeaderView) view).setHeaderText(R.string.ui_passenger_cards);
        }

        @Override
        public long getCursorItemId(Cursor cursor) {
            // Every card row reports id 1, whatever its card_id.
            return 1;
        }

        /**
         * The ViewHolder is stored in the tag so bindContentView can reuse the child views without
         * looking them up again.
         */
        @Override
        public View newContentView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.list_item_checkable_card, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
            viewHolder.textView = (TextView) view.findViewById(R.id.text);

            view.setTag(viewHolder);

            return view;
        }

        @Override
        public void bindContentView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            String reference = cursor.getString(1);
            // Null for a reference without metadata; such a card's checkbox is shown but disabled.
            Metadata.CardMetadata cardMetadata = metadata.getCardMetadata(reference);

            // When the passenger has an agent card, all checkboxes are hidden.
            // The text then gets a top margin in place of the checkbox.
            if (hasAgentCard) {
                viewHolder.checkBox.setVisibility(View.GONE);
                ViewUtils.setTopMargin(viewHolder.textView, getResources().getDimensionPixelSize(R.dimen.spacing_medium));
            } else {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // Detach the listener so that setting the checked state does not trigger it.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setEnabled(cardMetadata != null && cardMetadata.isSelectable());
                viewHolder.checkBox.setChecked(CursorUtils.getBoolean(cursor, 2));
                viewHolder.checkBox.setOnCheckedChangeListener(cardCheckedListener);
                ViewUtils.setTopMargin(viewHolder.textView, 0);
            }

            // The same label serves as the checkbox's content description.
            String cardLabel = ProviderContract.Cards.longDescription(getActivity(), reference);
            viewHolder.textView.setText(cardLabel);
            viewHolder.checkBox.setContentDescription(cardLabel);
        }

        /**
         * Scans every reference in the cursor. It returns false when cards cannot be added or any
         * row is an agent card, so the list must ask isEnabled per row.
         */
        @Override
        public boolean areAllItemsEnabled() {
            Cursor cursor = getCursor();
            boolean hasAgentCard = false;

            if (cursor != null) {
                hasAgentCard = CursorQuery.of(cursor).getStrings(1).contains("SNCF.CarteAgentDeVoyages");
            }

            return canAddCard && !hasAgentCard;
        }

        /**
         * A row is clickable only when cards can be added and that row itself is not an agent
         * card; for example, with canAddCard true, a regular card is enabled and an agent card is
         * not.
         */
        @Override
        public boolean isEnabled(int position) {
            Cursor cursor = getItem(position);
            boolean isAgentCard = cursor != null && "SNCF.CarteAgentDeVoyages".equals(cursor.getString(1));

            return canAddCard && !isAgentCard;
        }
    }

    /**
     * Implemented by the host to react to the delete action for this passenger.
     */
    public interface PassengerCallback {
        void onPassengerCardsChanged(String passengerId);
    }

    /**
     * Column order fixes the indexes 0, 1 and 2 used by the cards adapter, the click listener and
     * the checkbox listener.
     */
    private interface CardProjection {
        String[] projection = {"card_id", "card_reference", "card_is_selected"};
    }

    /**
     * Columns requested by loader 0 and read back through Passenger.fromCursor.
     */
    private interface PassengerProjection {
        String[] projection = {"passenger_id", "passenger_gender", "passenger_first_name",
                "passenger_last_name", "passenger_birth_date", "passenger_email",
                "passenger_is_ego", "passenger_is_peer", "passenger_is_read_only", "passenger_phone"};
    }

    /**
     * Cached child views of one card row, kept in the row's tag.
     */
    private static class ViewHolder {
        CheckBox checkBox;
        TextView textView;
    }
}
