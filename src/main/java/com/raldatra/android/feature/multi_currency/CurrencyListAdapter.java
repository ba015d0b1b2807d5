/*
 * RecyclerView adapter for currency rows. Each view holder pairs an item layout with its own item
 * presenter, and binding a position hands that row to the holder's presenter. The selection
 * callback is copied into each presenter when its holder is created.
 */
package com.raldatra.android.feature.multi_currency;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.raldatra.android.R;

import java.util.ArrayList;
import java.util.List;

public class CurrencyListAdapter extends RecyclerView.Adapter<CurrencyListAdapter.CurrencyViewHolder> {

    private List<CurrencyRow> currencies = new ArrayList<>();
    private rx.functions.Action1<CurrencyRow> onSelected;

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.fragment_currency_selector_item, parent, false);
        return new CurrencyViewHolder(itemView);
    }

    public void setCurrencies(List<CurrencyRow> currencyRows) {
        // Keeps the given list itself, not a copy, and redraws every row. Later changes to that
        // list appear only after another notify.
        currencies = currencyRows;
        notifyDataSetChanged();
    }

    public void setOnSelected(rx.functions.Action1<CurrencyRow> action) {
        onSelected = action;
    }

    @Override
    public int getItemCount() {
        return currencies.size();
    }

    @Override
    public void onBindViewHolder(CurrencyViewHolder holder, int position) {
        CurrencyRow currencyRow = currencies.get(position);
        holder.presenter.bind(currencyRow);
    }

    public class CurrencyViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        private final CurrencyItemPresenter presenter;

        public CurrencyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            CurrencyItemLayout layout = new CurrencyItemLayout(itemView);
            presenter = new CurrencyItemPresenter(layout);
            // Reads the adapter's current onSelected, so setOnSelected must be called before
            // holders are created. Holders made earlier keep the older value.
            presenter.setOnSelected(onSelected);
            layout.setPresenter(presenter);
        }

    }

}
