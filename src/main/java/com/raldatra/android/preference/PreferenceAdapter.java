/*
 * Sectioned list adapter over Preference items, built on SectionAdapter2. It delegates view
 * creation, binding and clicks to each item, and uses an item's key both as its header text and as
 * the basis for a stable id. Each distinct Preference subclass among the items maps to its own
 * view type index.
 */
package com.raldatra.android.preference;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.raldatra.android.widget.SectionAdapter2;
import com.raldatra.android.widget.SectionHeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreferenceAdapter extends
        SectionAdapter2<Preference>
        implements AdapterView.OnItemClickListener {

    /**
     * Key-to-id table; ids start at 0 and grow by one for each new key, so items sharing a key
     * share an id.
     */
    private final Map<CharSequence, Long> idsByKey = new androidx.collection.ArrayMap<>();

    private long nextId = 0;

    private List<Class<?>> viewTypes;

    public PreferenceAdapter(Context context) {
        super(context);
    }

    /**
     * The class list is built once, from the items present at the first call, and then kept.
     */
    private void collectViewTypes() {
        if (viewTypes == null) {
            viewTypes = new ArrayList<>();
            final int count = getCount();
            for (int i = 0; i < count; i++) {
                final Class<?> item = getItem(i).getClass();
                if (!viewTypes.contains(item)) {
                    viewTypes.add(item);
                }
            }
        }
    }

    @Override
    public void bindView(View view, Context context, int position) {
        getItem(position).bind(view);
    }

    @Override
    public void bindHeaderView(View view, Context context, int position) {
        ((SectionHeaderView) view).setHeaderText(getItem(position).getKey());
    }

    @Override
    public long getItemIdAt(int position) {
        final CharSequence key = getItem(position).getKey();
        Long id = idsByKey.get(key);
        if (id == null) {
            id = nextId++;
            idsByKey.put(key, id);
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        collectViewTypes();
        // For example, items of classes Preference, SwitchPreference, Preference yield view types
        // 0, 1, 0.
        final int index = viewTypes.indexOf(getItem(position).getClass());
        return index < 0 ? -1 : index;
    }

    @Override
    public int getViewTypeCount() {
        collectViewTypes();
        return Math.max(1, 3);
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
            View view,
            int position,
            long id) {
        // Registered on the AdapterView, this forwards a row click to the item's performClick with
        // the row view.
        getItem(position).performClick(view);
    }

    @Override
    public View createContentView(Context context,
            int position,
            ViewGroup parent) {
        return getItem(position).createView(context, parent);
    }

    @Override
    public View createHeaderView(Context context,
            int position,
            ViewGroup parent) {
        return new SectionHeaderView(context);
    }
}
