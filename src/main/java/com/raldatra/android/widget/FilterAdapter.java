/*
 * A RecyclerView adapter showing filter items, each row with a radio button, a title, a price and
 * an optional description. A tap anywhere on a row reports the row view and its current position
 * to one optional listener. Rows are bound from the list the caller passed in, and the
 * description's visibility follows a global flag read at bind time. The adapter never changes an
 * item's selected state itself.
 */
package com.raldatra.android.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldatra.android.R;
import com.raldatra.android.analytics.leanplum.LeanplumVariables;

import java.util.List;

/**
 * The FilterAdapter class manages the views managed by the {@link SearchResultFilterView}.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    /**
     * Inner, not static, so the click handler reads the adapter's current listener when the tap
     * happens; a listener set after rows are created still receives clicks.
     */
    protected class FilterViewHolder extends RecyclerView.ViewHolder {

        private final RadioButton radioButton;
        private final TextView titleView;
        private final TextView descriptionView;
        private final TextView priceView;

        public FilterViewHolder(View itemView) {
            super(itemView);

            radioButton = (RadioButton) itemView.findViewById(R.id.flexibility_route_radio);
            titleView = (TextView) itemView.findViewById(R.id.flexibility_route_title);
            descriptionView = (TextView) itemView.findViewById(R.id.flexibility_route_description);
            priceView = (TextView) itemView.findViewById(R.id.flexibility_route_minimum_price);

            // This will set the click event to anywhere on the item view
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is looked up at click time rather than captured at bind
                        // time. NO_POSITION, which a row reports while it is being removed, is
                        // ignored.
                        final int adapterPosition = getAdapterPosition();
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            listener.onItemClick(FilterViewHolder.this.itemView, adapterPosition);
                        }
                    }
                }
            });
        }
    }

    private List<SearchResultFilterView.FilterItem> items;
    private OnItemClickListener listener;

    /**
     * The list is stored by reference, so later changes to it show only after the usual notify
     * calls.
     */
    public FilterAdapter(List<SearchResultFilterView.FilterItem> items) {
        this.items = items;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list.
        return items.size();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_search_result_filters, parent, false);

        return new FilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {

        // The checked state comes only from the item, so a listener has to update the items and
        // notify for a new selection to appear.
        final SearchResultFilterView.FilterItem item = items.get(position);

        // Set title
        holder.titleView.setText(item.title);
        // Set minimal fare
        holder.priceView.setText(item.amountText);
        // Set the radio button as checked if item is selected
        holder.radioButton.setChecked(item.selected);

        // The flag is read on every bind, so a changed value takes effect as rows are rebound.
        if (LeanplumVariables.searchFilterDescriptionEnabled) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            // Set subtitle
            holder.descriptionView.setText(item.subtitle);
        } else {
            // GONE rather than INVISIBLE, so the row collapses the description's space.
            holder.descriptionView.setVisibility(View.GONE);
        }
    }

}
