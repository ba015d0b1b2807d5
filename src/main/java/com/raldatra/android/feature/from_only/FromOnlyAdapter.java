/*
 * RecyclerView adapter with one header row at position 0, followed by one row per item, so adapter
 * position p shows items[p - 1]. The header shows a live-departures subtitle with the carrier
 * fixed to "SNCF". Each result view holder creates its own FromOnlyItemViewImpl and
 * FromOnlyItemPresenter once. Binding hands the row's model to that presenter, which fills the
 * views and handles the track-journey click. setItems copies the new list into the adapter's own
 * list and redraws every row.
 */
package com.raldatra.android.feature.from_only;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldatra.android.R;
import com.raldatra.android.feature.from_only.model.FromOnlyItemModel;
import com.raldatra.android.text.PlaceholderText;

import java.util.ArrayList;
import java.util.List;

public class FromOnlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<FromOnlyItemModel> items;

    private String stationName;

    public FromOnlyAdapter(Context context, String stationName) {
        this.context = context;
        this.stationName = stationName;
        // The adapter owns this list; setItems copies into it, so the caller's list is never kept.
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Adds one for the header; an empty item list still gives a count of 1, which shows only
        // the header.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 is a result row; onCreateViewHolder and onBindViewHolder
        // switch on these same two values.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                // The subtitle is rebuilt from the resource each time the header is bound.
                String subtitle = PlaceholderText.fromResource(context, R.string.ui_fromOnly_liveDepartures)
                        .put("carrier", "SNCF")
                        .format();
                viewHolder.setSubtitle(subtitle);
                break;
            case 1:
                // The header occupies position 0, so position 3 reads items.get(2).
                FromOnlyItemModel item = items.get(position - 1);
                ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
                resultViewHolder.presenter.bind(item);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                return new HeaderViewHolder(inflater.inflate(R.layout.item_from_only_header, parent, false));
            case 1:
                return new ResultViewHolder(context, inflater.inflate(R.layout.item_from_only_result, parent, false));
        }
        return null;
    }

    public void setItems(List<FromOnlyItemModel> items) {
        this.items.clear();
        this.items.addAll(items);
        // Notifies a full data change, so every visible row is rebound.
        notifyDataSetChanged();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        private TextView subtitleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);
            this.subtitleView = itemView.findViewById(R.id.subtitle);
        }

        public void setSubtitle(String subtitle) {
            this.subtitleView.setText(subtitle);
        }
    }

    private class ResultViewHolder extends RecyclerView.ViewHolder {

        private Context context;

        private FromOnlyItemActions presenter;

        /**
         * The presenter is created once per view holder and reused across rebinds; each bind
         * replaces the item it keeps.
         */
        public ResultViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            FromOnlyItemView view = new FromOnlyItemViewImpl(context, itemView);
            // The adapter's station name is passed as the presenter's third argument, which the
            // presenter stores as stationId and later sends to the journey tracker.
            presenter = new FromOnlyItemPresenter(context, view, stationName);
            // Clicks on the row's button reach the presenter through this listener, so it must be
            // set before the row is clickable.
            view.setListener(presenter);
        }

    }

}
