/*
 * Shows the cards the current user can choose from, under category headers, lets the host narrow
 * them with a text query and reports the tapped card through a listener. The passenger cards and
 * tracking context travel through the fragment arguments and are read in onCreate. The adapter is
 * rebuilt from metadata each time a view is created. A query is filtered off the main thread by
 * the adapter's filter, whose published result swaps the shown items, the highlight text and the
 * empty state together. getFirstCard and applyFilter use the adapter, so they need the view to
 * have been created first.
 */
package com.raldatra.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.metadata.Metadata;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.TextNormalizer;
import com.raldatra.android.text.format.SubstringHighlighter;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.CalendarKeys;
import com.raldatra.android.widget.ListView;
import com.raldatra.android.widget.SectionAdapter2;
import com.raldatra.android.widget.SectionHeaderView;
import com.raldatra.android.widget.StatefulView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Displays the list of cards the user can pick from, grouped by category.
 */
public class CardPickerFragment extends BaseFragment2 {

    /**
     * Lets the host learn which card was tapped; it is the fragment's only output.
     */
    public interface OnCardSelectedListener {

        /**
         * Called when the user selects a card.
         *
         * @param cardId the type of selected card.
         */
        void onCardSelected(String cardId);
    }

    private Metadata metadata;
    private List<String> passengerCards;
    private TrackingContext sourceTracking;

    /**
     * Optional; when it is null, taps on cards are ignored.
     */
    private OnCardSelectedListener listener;
    private StatefulView stateView;
    private ListView listView;
    private CardAdapter adapter;
    /**
     * Hands the listener the adapter item at the tapped position, so it reports a card from the
     * list as currently filtered, not from the full list.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener != null) {
                listener.onCardSelected(adapter.getItem(position));
            }
        }
    };

    /**
     * The list is copied into an ArrayList so the Bundle can store it; the two keys must match the
     * ones read back in onCreate.
     */
    public static CardPickerFragment newInstance(List<String> passengerCards, TrackingContext sourceTracking) {
        CardPickerFragment fragment = new CardPickerFragment();

        Bundle args = new Bundle();
        args.putStringArrayList("arg:passengerCards", ListUtils.asArrayList(passengerCards));
        args.putParcelable("arg:sourceTracking", sourceTracking);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs when filter results are published, which can happen after onDestroyView has cleared
     * stateView, so the view check comes first; the state picked depends only on whether any
     * filtered card is left.
     */
    private void updateState() {
        if (getView() == null) {
            return;
        }

        if (adapter.getItems().size() == 0) {
            stateView.setState(667);
        } else {
            stateView.setState(666);
        }
    }

    /**
     * Builds on the caller's path and label, so it depends on sourceTracking having been read in
     * onCreate.
     */
    @Override
    public TrackingPath getTrackingScreen() {
        return sourceTracking.getPath().append("cardPicker");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    /**
     * @return The first card that is displayed by this picker
     * or {@code null} if there is no possible card.
     */
    public String getFirstCard() {
        // Reads the filtered items, so after a query with no match this returns null even if the
        // full list has cards.
        return adapter.isEmpty() ? null : adapter.getItem(0);
    }

    public void setOnCardSelectedListener(OnCardSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls back to the top only when a new filter was actually started; the new items
     * themselves arrive later, when the filter publishes.
     */
    public void applyFilter(String query) {
        if (adapter.setQuery(query)) {
            listView.scrollToTop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        passengerCards = args.getStringArrayList("arg:passengerCards");
        sourceTracking = args.getParcelable("arg:sourceTracking");

        // Metadata is fetched once and reused for the card list, the headers and the filtering.
        metadata = Metadata.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_picker, container, false);
    }

    @Override
    public void onDestroyView() {
        // Views are dropped here, but the adapter stays until the next onViewCreated replaces it,
        // which also drops any query that was set.
        listView = null;
        stateView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts from the cards metadata allows for the signed-in user and the
        // passenger cards, and this full list is the base every later query filters.
        adapter = new CardAdapter(getContext(), metadata.getCards(getAccount().getUser(), passengerCards));

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        stateView = (StatefulView) view.findViewById(R.id.state);
        stateView.setEmptyTitle(R.string.ui_card_picker_noCard);
        // The state view switches between the list and the empty title, which reports that no card
        // is available.
        stateView.setDataView(listView);
    }

    /**
     * Section adapter over card ids that also owns the text query: the query decides which cards
     * are shown and which text is highlighted.
     */
    private class CardAdapter extends SectionAdapter2<String> implements Filterable {

        private final CardFilter filter;
        private final SubstringHighlighter highlighter;
        /**
         * The constraint from the last published filter, not the last requested one; null means no
         * filter.
         */
        private CharSequence query;

        public CardAdapter(Context context, List<String> items) {
            super(context, items);
            filter = new CardFilter(items);
            highlighter = new SubstringHighlighter();
        }

        /**
         * Each card's category is used as its section header text.
         */
        private String getHeaderText(int position) {
            return metadata.getCategory(getItem(position));
        }

        @Override
        public void bindView(View view, Context context, int position) {
            String slug = getItem(position);
            String description = ProviderContract.Cards.longDescription(context, slug);

            // Highlights the active query inside the card's long description; a null query leaves
            // the text plain.
            highlighter.setHighlightedText((TextView) view, description, query);
        }

        @Override
        public void bindHeaderView(View view, Context context, int position) {
            SectionHeaderView headerView = (SectionHeaderView) view;
            headerView.setHeaderText(getHeaderText(position));
        }

        @Override
        public long getItemIdAt(int position) {
            // The id comes from the card's category text, so cards in the same category share it.
            return CalendarKeys.stableId(getHeaderText(position));
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup container) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_card_type, container, false);
        }

        @Override
        public View createHeaderView(Context context, int position, ViewGroup container) {
            return SectionHeaderView.create(context);
        }

        /**
         * Returns true only when a new filter was started. "" is turned into null, so clearing an
         * empty query does nothing: with query null, setQuery("") returns false, and
         * setQuery("ab") after "ab" was published also returns false.
         */
        public boolean setQuery(String search) {
            if ("".equals(search)) {
                search = null;
            }

            if (!ObjectUtils.equalsNullable(search, query)) {
                getFilter().filter(search);
                return true;
            }

            return false;
        }

        /**
         * Always filters the snapshot of cards taken when the adapter was built, never the last
         * result, so widening a query brings cards back.
         */
        private final class CardFilter extends Filter {

            private List<String> allCards;

            private CardFilter(List<String> items) {
                // An unmodifiable copy, so the empty-query result can be handed to setItems as is
                // without later changes to the source list reaching it.
                allCards = Collections.unmodifiableList(ListUtils.asArrayList(items));
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> results;

                // Both null and "" return every card, keeping the original order.
                if (TextUtils.isEmpty(constraint)) {
                    results = allCards;
                } else {
                    results = new ArrayList<>();

                    // The needle, each category and each description all go through the same
                    // normalizer before they are compared.
                    String needle = TextNormalizer.normalize(constraint);
                    String category;
                    String name;

                    Context context = getContext();
                    for (String cardId : allCards) {
                        category = TextNormalizer.normalize(CardPickerFragment.this.metadata.getCategory(cardId));
                        name = TextNormalizer.normalize(ProviderContract.Cards.longDescription(context, cardId));

                        // A card matches when its category or its description starts with the
                        // needle, or a word inside the description does; for example "gold"
                        // matches a description normalized to "card gold" through " gold", but not
                        // "marigold".
                        if (category.startsWith(needle)
                                || name.startsWith(needle)
                                || name.contains(" " + needle)) {
                            results.add(cardId);
                        }
                    }
                }

                FilterResults res = new FilterResults();
                res.values = results;
                res.count = results.size();

                return res;
            }

            /**
             * Runs on the main thread after performFiltering has finished.
             */
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Set before setItems, so rows rebound for the new items already highlight the new
                // query.
                query = constraint;
                setItems((List<String>) results.values);
                // Updated last, so the empty state reflects the list that was just set.
                updateState();
            }
        }
    }
}
