/*
 * Shows three flexibility filter choices as a vertical list, each with a title, a description and
 * an optional "from" price line. The list order is fixed when the view is built: non-flexible,
 * then semi-flexible, then flexible. The same list object is handed to FilterAdapter, so changes
 * made to its items here appear once the adapter is notified. Clicking a row makes it the only
 * selected item and reports its level to the OnFilterChangedListener, while setFlexibility selects
 * by level from code without notifying anyone. updateAmounts formats three prices in the base
 * currency from CurrencyStore and writes them into the items.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldatra.android.R;
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.http.model.FlexibilityLevel;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.CurrencyFormatter;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultFilterView extends RecyclerView {

    public interface OnFilterChangedListener {

        void onFlexibilityChanged(FlexibilityLevel flexibilityFilter);
    }

    /**
     * One row's data: title and subtitle are read from the level once at construction, while
     * amountText and selected are changed in place and only shown after the adapter is notified.
     */
    public static class FilterItem {

        public final String title;
        public final String subtitle;
        public String amountText;
        public FlexibilityLevel flexibility;
        public boolean selected;

        public FilterItem(Context context, FlexibilityLevel flexibilityLevel) {
            this.title = flexibilityLevel.getTitle(context);
            this.subtitle = flexibilityLevel.getDescription(context);
            this.flexibility = flexibilityLevel;
        }

        public void setAmountText(String amountText) {
            this.amountText = amountText;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    private OnFilterChangedListener filterChangedListener;
    private FilterAdapter filterAdapter;

    /**
     * Written only by setFlexibility, so getFlexibility returns the last value set from code. Item
     * clicks change the selection and call the listener without updating this field.
     */
    private FlexibilityLevel flexibility;
    /**
     * Position matters: updateFilterAmount looks items up by flexibility.level, so each item's
     * index must equal its own level's level value.
     */
    private List<FilterItem> filterItems;

    private CurrencyStore currencyDomainProvider;

    public SearchResultFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_result_filters_view_merge, this, true);

        filterItems = new ArrayList<>();
        filterItems.add(new FilterItem(context, FlexibilityLevel.NON_FLEXIBLE));
        filterItems.add(new FilterItem(context, FlexibilityLevel.SEMI_FLEXIBLE));
        filterItems.add(new FilterItem(context, FlexibilityLevel.FLEXIBLE));
        // Source of the base currency used by updateAmounts.
        this.currencyDomainProvider = CurrencyFactory.createCurrencyListInteractor(getContext());

        filterAdapter = new FilterAdapter(filterItems);
        filterAdapter.setOnItemClickListener(itemClickListener);
        setAdapter(filterAdapter);
        setLayoutManager(new LinearLayoutManager(context));
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipToPadding(false);

        // Bottom padding combined with clipToPadding off lets the last row scroll into the padded
        // area instead of being clipped above it.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        setPadding(0, 0, 0, padding);
    }

    private FilterAdapter.OnItemClickListener itemClickListener = new FilterAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Deselects every item first so exactly one stays selected, then refreshes all rows
            // because the previously selected row may be anywhere. The listener is called
            // directly, so one must be set before rows can be clicked.
            for (FilterItem filterItem : filterItems) {
                filterItem.setSelected(false);
            }

            FilterItem filterItem = filterItems.get(position);
            filterItem.setSelected(true);
            filterAdapter.notifyDataSetChanged();

            filterChangedListener.onFlexibilityChanged(filterItem.flexibility);
        }
    };

    private void updateFilterAmount(CurrencyDomain currency,
                                    FlexibilityLevel flexibility,
                                    int amount) {
        String amountText;
        // A zero amount shows "-" in the same "from" template. For example, amount 0 puts "-" in
        // the template's amount placeholder, while any other value is formatted with
        // currency.isoCode; toString then keeps only the plain text.
        if (amount == 0) {
            CharSequence amountSpan = PlaceholderText.fromResource(getContext(),
                    R.string.ui_search_results_filters_tickets_from)
                    .put("amount", "-")
                    .build();
            amountText = amountSpan.toString();
        } else {
            CharSequence text = CurrencyFormatter.formatCurrencySpanned(getContext(), amount, currency.isoCode);
            CharSequence amountSpan = PlaceholderText.fromResource(getContext(), R.string.ui_search_results_filters_tickets_from)
                    .put("amount", text)
                    .build();
            amountText = amountSpan.toString();
        }

        FilterItem filterItem = filterItems.get(flexibility.level);
        filterItem.setAmountText(amountText);
    }

    /**
     * Each price is passed through CurrencyConverter.convertAmount with the base currency before
     * formatting. Items are updated in place, and the adapter is notified once at the end rather
     * than per item.
     */
    public void updateAmounts(int nonFlexiblePrice, int semiFlexiblePrice, int flexiblePrice) {
        CurrencyDomain baseCurrency = currencyDomainProvider.getBaseCurrency();
        CurrencyConverter currencyConverter = new CurrencyConverter();

        updateFilterAmount(baseCurrency,
                FlexibilityLevel.FLEXIBLE,
                currencyConverter.convertAmount(flexiblePrice, baseCurrency));
        updateFilterAmount(baseCurrency,
                FlexibilityLevel.SEMI_FLEXIBLE,
                currencyConverter.convertAmount(semiFlexiblePrice, baseCurrency));
        updateFilterAmount(baseCurrency,
                FlexibilityLevel.NON_FLEXIBLE,
                currencyConverter.convertAmount(nonFlexiblePrice, baseCurrency));

        filterAdapter.notifyDataSetChanged();
    }

    public FlexibilityLevel getFlexibility() {
        return flexibility;
    }

    /**
     * Selects the item whose level equals the argument and deselects the rest, so a null or
     * unmatched level leaves every row unselected. The filter listener is not called.
     */
    public void setFlexibility(FlexibilityLevel flexibility) {
        this.flexibility = flexibility;

        for (FilterItem filterItem : filterItems) {
            filterItem.setSelected(flexibility == filterItem.flexibility);
        }

        filterAdapter.notifyDataSetChanged();
    }

    public void setOnFilterChangedListener(OnFilterChangedListener filterChangedListener) {
        this.filterChangedListener = filterChangedListener;
    }
}
