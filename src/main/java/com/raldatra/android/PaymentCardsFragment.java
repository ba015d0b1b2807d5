/*
 * Shows a user's payment cards in a list split into business and personal sections, and deletes
 * cards only after an undo bar times out. An account-bound loader with id 1 supplies the cards to
 * PaymentCardsAdapter, and updateState switches the state view from the adapter's current items. A
 * delete tap stores the card id in pendingDeleteId, shows an undo bar and restarts the loader so
 * the card drops out of the list. Undo clears the id and reloads, while dismissal sends the delete
 * to the content provider. pendingDeleteId is kept across recreation through the saved instance
 * state, and the undo callback is registered from attach to detach.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.http.model.PaymentCard;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.view.ViewHotspots;
import com.raldatra.android.widget.ListView;
import com.raldatra.android.widget.PaymentCardView;
import com.raldatra.android.widget.SectionAdapter2;
import com.raldatra.android.widget.SectionHeaderView;
import com.raldatra.android.widget.StatefulView;
import com.raldatra.android.widget.UndoBarController;
import com.raldatra.android.text.PlaceholderText;

import java.util.List;

public final class PaymentCardsFragment extends BaseFragment2 {
    private static final String ARG_USER_ID = "arg:userId";
    /**
     * Used as a saved-state key, not a fragment argument, despite the prefix.
     */
    private static final String ARG_PAYMENT_CARD_ID_TO_DELETE = "state:paymentCardIdToDelete";
    /**
     * Paired with a card id in each undo token, so callbacks can tell this fragment's delete
     * tokens apart and match them to a specific card.
     */
    private static final String UNDO_TOKEN_DELETE_PAYMENT_CARD = "UNDO_TOKEN_DELETE_PAYMENT_CARD";

    /**
     * Read from the arguments in onCreate and handed to every loader this fragment creates.
     */
    private String userId;
    // Card left out of the loaded list until its undo bar is dismissed
    private String pendingDeleteId;

    /**
     * Rebuilt on every onViewCreated, while the two views are cleared in onDestroyView.
     */
    private PaymentCardsAdapter adapter;
    private ListView listView;
    private StatefulView stateView;

    private final AccountLoaderCallbacks<List<PaymentCard>> loaderCallbacks
            = new AccountLoaderCallbacks<List<PaymentCard>>() {
        @Override
        public Account2 getAccount() {
            return getCaptainActivity().getAccount();
        }

        @Override
        public Loader<List<PaymentCard>> createAccountLoader(int id, Bundle args, Account2 account) {
            if (id == 1) {
                // The loader takes pendingDeleteId at construction, so a change to that id only
                // shows after restartLoader, which is why delete and undo restart instead of
                // calling initLoader.
                return new PaymentCardsLoader(getActivity(), userId, false, pendingDeleteId);
            }
            // Only id 1 is ever requested here; any other id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<List<PaymentCard>> loader, List<PaymentCard> data) {
            if (loader.getId() == 1) {
                // setItems also recounts the two sections, and updateState must follow so the
                // state view matches the new data.
                adapter.setItems(data);
                updateState();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<PaymentCard>> loader) {
            if (loader.getId() == 1) {
                // After a reset the adapter holds null, which updateState maps to its null-data
                // state.
                adapter.setItems(null);
                updateState();
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startActivity(PaymentCardEditActivity.paymentCardEditIntent(getContext(), adapter.getItem(position).id));
        }
    };

    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The shared delete listener has no card of its own, so the row is found from the
            // clicked view; -1 means the view is not mapped to a row.
            int position = listView.getPositionForView(v);
            if (position != -1) {
                String paymentCardId = adapter.getItem(position).id;
                // Only one pending delete is tracked, so an earlier pending card is deleted now,
                // before a second delete replaces its id.
                if (pendingDeleteId != null) {
                    deletePaymentCard(pendingDeleteId);
                }
                pendingDeleteId = paymentCardId;
                // The token carries the card id so a later undo or dismissal can be checked
                // against whichever card is pending then.
                getCaptainActivity().showUndoBar(R.string.ui_paymentCards_deleted,
                        new UndoBarController.UndoToken(UNDO_TOKEN_DELETE_PAYMENT_CARD, paymentCardId));
                // Reloading now hides the card at once, before any provider delete happens.
                getLoaderManager().restartLoader(1, null, loaderCallbacks);
            }
        }
    };

    private final UndoBarController.UndoCallback undoCallbacks = new UndoBarController.UndoCallback() {
        @Override
        public void onUndo(UndoBarController.UndoToken token) {
            // A stale token no longer matches: deleting card A then card B deletes A immediately,
            // so when A's bar is dismissed its token fails this check and nothing is deleted
            // twice.
            if (token.matches(UNDO_TOKEN_DELETE_PAYMENT_CARD, pendingDeleteId)) {
                pendingDeleteId = null;
                getLoaderManager().restartLoader(1, null, loaderCallbacks);
            }
        }

        @Override
        public void onUndoDismissed(UndoBarController.UndoToken token) {
            if (token.matches(UNDO_TOKEN_DELETE_PAYMENT_CARD, pendingDeleteId)) {
                // Dismissal is the point where the delete becomes real; the id is cleared after
                // use so a second dismissal of the same token does nothing.
                deletePaymentCard(pendingDeleteId);
                pendingDeleteId = null;
            }
        }
    };

    private void deletePaymentCard(String paymentCardId) {
        // The card URI is wrapped so the provider marks the delete as needing sync to the network.
        Uri uri = ProviderContract.withNeedSyncToNetwork(ProviderContract.PaymentCards.forId(paymentCardId));
        getActivity().getContentResolver().delete(uri, null, null);
    }

    public static PaymentCardsFragment newInstance(String userId) {
        PaymentCardsFragment fragment = new PaymentCardsFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle so the user id is available again when the fragment is
        // recreated.
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateState() {
        // Loader callbacks can arrive when no view exists, and then stateView is null or not yet
        // set.
        if (getView() == null) {
            return;
        }

        List<PaymentCard> data = adapter.getItems();
        // Three distinct states: null items, an empty list, and a list with at least one card.
        if (data == null) {
            stateView.setState(669);
        } else {
            if (data.size() == 0) {
                stateView.setState(667);
            } else {
                stateView.setState(666);
            }
        }
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("settings", "paymentCards");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the adapter exists before the first results are delivered.
        getLoaderManager().initLoader(1, null, loaderCallbacks);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with removal in onDetach so the activity never calls back into a detached
        // fragment.
        getCaptainActivity().addUndoCallback(undoCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString(ARG_USER_ID);

        if (savedInstanceState != null) {
            // Restored before the loader is created, so a card pending deletion stays hidden after
            // recreation.
            pendingDeleteId = savedInstanceState.getString(ARG_PAYMENT_CARD_ID_TO_DELETE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_cards, container, false);
    }

    @Override
    public void onDestroyView() {
        listView = null;
        stateView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        getCaptainActivity().removeUndoCallback(undoCallbacks);
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, which restores as no pending delete.
        outState.putString(ARG_PAYMENT_CARD_ID_TO_DELETE, pendingDeleteId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        // A fresh adapter starts with no items, so the updateState call at the end shows the
        // null-data state until the loader delivers.
        adapter = new PaymentCardsAdapter(context);

        View footer = LayoutInflater.from(context).inflate(
                R.layout.list_item_add_more_payment_cards, listView, false);

        listView = view.findViewById(android.R.id.list);
        // The third argument makes the footer non-selectable.
        listView.addFooterView(footer, null, false);
        listView.setAdapter(adapter);
        listView.setStickyHeadersEnabled(false);
        listView.setOnItemClickListener(itemClickListener);

        stateView = view.findViewById(R.id.state);
        stateView.setEmptyTitle(R.string.ui_paymentCards_noPaymentCardsTitle);
        stateView.setEmptySubtitle(R.string.ui_paymentCards_noPaymentCardsSubtitle);
        stateView.setEmptyImageResource(R.drawable.ic_empty_payment_cards);
        // The state view decides when the list itself is shown.
        stateView.setDataView(listView);
        updateState();
    }

    /**
     * Groups cards into sections by the id from getItemIdAt, 1 for business and 2 for personal,
     * and keeps per-section counts for the header texts.
     */
    private final class PaymentCardsAdapter extends SectionAdapter2<PaymentCard> {
        private int organisationCount;
        private int personalCount;

        public PaymentCardsAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindView(View view, Context context, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.cardView.setData(getItem(position));
        }

        @Override
        public void bindHeaderView(View view, Context context, int position) {
            // The header shares the section id of the row at position, so its plural text uses
            // that section's count.
            long id = getItemIdAt(position);

            CharSequence headerText = null;
            if (id == 1) {
                headerText = PlaceholderText.fromPlurals(context,
                        R.plurals.ui_paymentCards_organisationHeader, organisationCount).build();
            } else if (id == 2) {
                headerText = PlaceholderText.fromPlurals(context,
                        R.plurals.ui_paymentCards_personalHeader, personalCount).build();
            }
            ((SectionHeaderView) view).setHeaderText(headerText);
        }

        @Override
        public long getItemIdAt(int position) {
            PaymentCard card = getItem(position);
            // The section key doubles as the item id, so a business card gives 1 and any other
            // card gives 2.
            return (card.isBusiness()) ? 1 : 2;
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup container) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.list_item_payment_deletable_card, container, false);

            ViewHolder holder = new ViewHolder();
            holder.cardView = view.findViewById(R.id.payment_card_view);
            holder.deleteButton = view.findViewById(R.id.btn_delete);
            // One listener serves all rows and looks up the row position on click, so recycled
            // rows never delete a stale card.
            holder.deleteButton.setOnClickListener(deleteClickListener);
            holder.deleteButton.addOnLayoutChangeListener(ViewHotspots.hotspotListener);

            view.setTag(holder);
            return view;
        }

        @Override
        public View createHeaderView(Context context, int position, ViewGroup container) {
            return new SectionHeaderView(context);
        }

        @Override
        public void setItems(List<PaymentCard> items) {
            super.setItems(items);

            if (items != null) {
                // For three cards with one business card, organisationCount is 1 and personalCount
                // is 3 - 1 = 2.
                organisationCount = Stream.of(items).filter(new Predicate<PaymentCard>() {
                    @Override
                    public boolean test(PaymentCard value) {
                        return value.isBusiness();
                    }
                }).count();
                personalCount = items.size() - organisationCount;
            } else {
                // With no items both headers would show a count of zero.
                organisationCount = 0;
                personalCount = 0;
            }
        }
    }

    /**
     * Stored as the row view's tag in createContentView and read back in bindView to skip repeated
     * view lookups.
     */
    private static final class ViewHolder {
        public PaymentCardView cardView;
        public View deleteButton;
    }
}
