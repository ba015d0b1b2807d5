/*
 * Adapts a plain List to Android list and spinner widgets, handing out rows by position. getView
 * and getDropDownView both reuse a recycled view or inflate a new one, newView for the closed
 * state and newDropDownView for the drop-down, and then pass it to bindItemView for binding.
 * bindView is only a second route into bindItemView. The list may be null, in which case the
 * adapter reports no rows.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldatra.android.R;

import java.util.ArrayList;
import java.util.List;

public class ListBackedAdapter<T> extends BaseAdapter {
    private final Context context;
    /**
     * Not final because setItems swaps it and then notifies observers. It may be null, in which
     * case getCount reports 0 and getItem returns null.
     */
    private List<T> items;

    public ListBackedAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public ListBackedAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as its id, so ids shift when items are inserted or removed.
        return position;
    }

    public View newView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_text_spinner, parent, false);
    }

    public void bindItemView(View view, Context context, int position) {
        throw null;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newDropDownView(context, position, parent);
        }

        bindView(convertView, context, position);
        return convertView;
    }

    @Override
    public T getItem(int position) {
        // A non-null list still throws on an out-of-range position, since List.get is called
        // directly.
        return items != null ? items.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(context, position, parent);
        }

        bindItemView(convertView, context, position);
        return convertView;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public View newDropDownView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_text_spinner_drop_down, parent, false);
    }

    public void bindView(View view, Context context, int position) {
        bindItemView(view, context, position);
    }
}
