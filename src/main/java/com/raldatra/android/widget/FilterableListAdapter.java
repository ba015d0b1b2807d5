package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.raldatra.android.R;

import java.util.ArrayList;
import java.util.List;

public class FilterableListAdapter<T> extends BaseAdapter implements Filterable {

    private final Object lock = new Object();

    private final Context context;
    private final Drawable divider;
    private final Filter filter;

    private List<T> items;
    private ArrayList<T> originalItems;

    public FilterableListAdapter(Context context, int mode) {
        this(context, new ArrayList<T>(), mode);
    }

    /**
     * Mode 2 selects a filter that keeps every item. Mode 1 and any other value select prefix
     * filtering.
     */
    public FilterableListAdapter(Context context, List<T> items, int mode) {
        this.context = context;
        this.items = items;

        switch (mode) {
            case 2:
                this.filter = new ShowAllFilter();
                break;
            case 1:
            default:
                this.filter = new PrefixFilter();
        }

        divider = ResourcesCompat.getDrawable(context.getResources(), R.drawable.divider_medium, context.getTheme());
    }

    public FilterableListAdapter(Context context, List<T> items) {
        this(context, items, 1);
    }

    /**
     * The last row gets no bottom divider, so there is no line below the final item.
     */
    private boolean isLastItem(int position) {
        return position == getCount() - 1;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public T getItem(int i) {
        return items != null ? items.get(i) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view is reused as is, so any view passed in must come from createView.
     */
    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {
        View view = recycledView;
        if (view == null) {
            view = createView(context, position, parent);
        }

        bindView(view, context, position);

        return view;
    }

    /**
     * Initializes a new content view that can be bound with {@link #bindText(android.view.View, android.content.Context, int)}.
     * <p>Note that this view must be of type TextView or subclass
     * <p/>
     * By default, the newly created view is a {@link android.widget.TextView} inflated with the drop-down layout.
     *
     * @param context Cannot be null
     * @param parent  Can be null
     * @return A valid view that can be bound with {@link #bindText(android.view.View, android.content.Context, int)}
     */
    public View createDropDownView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_text_spinner_drop_down, parent, false);
    }

    /**
     * Sets the text of the item at <code>position</code>, as given by {@link #itemToString(Object)},
     * on the provided <code>view</code>, which must be a {@link android.widget.TextView}.
     *
     * @param context Cannot be null
     */
    public void bindText(View view, Context context, int position) {
        ((TextView) view).setText(itemToString(getItem(position)));
    }

    /**
     * Creates a new view. This view must be bound using {@link #bindView(android.view.View, android.content.Context, int)}
     * <p>Note that this view must be a {@link com.raldatra.android.widget.DividedHeaderView}, or any derived type,
     * as {@link #bindView(android.view.View, android.content.Context, int)} will
     * cast the view into a <code>DividedHeaderView</code>.
     *
     * @param context  Cannot be null
     * @param position A valid position in {@link #items}
     * @param parent   Can be null
     * @return A new view, bound using {@link #bindView(android.view.View, android.content.Context, int)}
     */
    public View createView(Context context, int position, ViewGroup parent) {
        final DividedHeaderView v = new DividedHeaderView(context);
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setBackground(null);

        return v;
    }

    /**
     * Binds the provided <code>view</code>: sets its bottom divider (none for the last item), creates its
     * content view with {@link #createDropDownView(android.content.Context, int, android.view.ViewGroup)}
     * if needed, and binds the text with {@link #bindText(android.view.View, android.content.Context, int)}.
     *
     * @param context Cannot be null
     */
    public void bindView(View view, Context context, int position) {
        final DividedHeaderView dhv = (DividedHeaderView) view;

        dhv.setBottomDivider(!isLastItem(position) ? divider : null);

        View contentView = dhv.getContentView();
        if (contentView == null) {
            contentView = createDropDownView(context, position, dhv);
            dhv.attachContentView(contentView, false);
        }

        bindText(contentView, context, position);
    }

    /**
     * Throws on a null element. Subclasses may override this to change both the displayed text and
     * the text used for matching.
     */
    public String itemToString(T element) {
        return element.toString();
    }

    public void setItems(List<T> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    private abstract class ConvertingFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return FilterableListAdapter.this.itemToString((T) resultValue);
        }

    }

    private class PrefixFilter extends ConvertingFilter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            final FilterResults results = new FilterResults();

            // The first filtering pass snapshots the current items as the base list. Later passes
            // always filter this snapshot, never the already filtered list, so setItems calls made
            // after the first filter do not change the base.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<T>(items);
                }
            }

            // An empty or null prefix restores a copy of the full snapshot.
            if (prefix == null || prefix.length() == 0) {
                final ArrayList<T> originalList;
                synchronized (lock) {
                    originalList = new ArrayList<T>(originalItems);
                }
                results.values = originalList;
                results.count = originalList.size();
            } else {
                final String prefixString = prefix.toString().toLowerCase();

                final ArrayList<T> originalList;
                synchronized (lock) {
                    originalList = new ArrayList<T>(originalItems);
                }

                final int size = originalList.size();
                final ArrayList<T> newList = new ArrayList<T>();

                for (int i = 0; i < size; i++) {
                    final T e = originalList.get(i);
                    final String value = FilterableListAdapter.this.itemToString(e).toLowerCase();
                    // An item matches if its whole text, or any space-separated word of it, starts
                    // with the prefix, ignoring case. For example, "de" matches "Gare de Lyon"
                    // through its second word. Each item is added at most once.
                    if (value.startsWith(prefixString)) {
                        newList.add(e);
                    } else {
                        final String[] words = value.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                newList.add(e);
                                break;
                            }
                        }
                    }
                }

                results.values = newList;
                results.count = newList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // noinspection unchecked
            setItems((List<T>) results.values);
        }
    }

    private class ShowAllFilter extends ConvertingFilter {

        @Override
        protected FilterResults performFiltering(CharSequence s) {
            final FilterResults results = new FilterResults();
            // Returns the live list without copying it. publishResults does nothing, so the
            // displayed items never change.
            results.values = items;
            results.count = items.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // No op
        }
    }

}
