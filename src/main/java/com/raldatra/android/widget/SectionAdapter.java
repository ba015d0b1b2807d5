package com.raldatra.android.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter that concatenates multiple sub-adapters into a single list.
 */
public class SectionAdapter extends BaseAdapter implements SectionMapper {

    /**
     * Pairs a child adapter with a position local to that child. findChildAt builds a new one for
     * each lookup.
     */
    public static class SectionItem {

        public final SectionedListAdapter adapter;
        public final int position;

        public SectionItem(SectionedListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }
    }

    // Changes in the children's content will be reflected in the list.
    private final DataSetObserver childObserver = new DataSetObserver() {

        // Both events only mark the cached counts stale. notifyChanged then reads getCount, which
        // recomputes them, and listeners get "changed" or "invalidated" depending on whether the
        // list is empty.
        @Override
        public void onInvalidated() {
            markDirty();
            notifyChanged();
        }

        @Override
        public void onChanged() {
            markDirty();
            notifyChanged();
        }
    };

    // Maps positions between this adapter and its children
    private final SectionDelegate helper = new SectionDelegate(this);

    // All of the children adapters
    private SectionedListAdapter[] children;
    // The enabled state of all the children. An adapter that is not enabled will not have any
    // of it's items show up. This is changed via setChildEnabled, and the items of a disabled
    // adapter are simply not counted. This also affects mapping to sub-lists.
    private boolean[] childEnabled;
    // "Cached" calculations
    private int[] childCounts;
    /**
     * The four arrays are parallel and indexed by child slot. Only the first childCount slots are
     * in use; the arrays may be longer.
     */
    private int[] childViewTypes;
    private int childCount = 0;
    private int enabledCount = 0;
    private int viewTypeTotal = 0;

    /**
     * anyPinned and allEnabled include disabled children, both here and in refreshCounts.
     */
    private boolean anyPinned;
    private boolean allEnabled = true;

    // Set to false when something about the data changes
    private boolean countsValid = true;

    /**
     * The default capacity is two child slots. appendAdapter grows the arrays when they are full.
     */
    public SectionAdapter() {
        this(2);
    }

    public SectionAdapter(int initialCapacity) {
        children = new SectionedListAdapter[initialCapacity];
        childEnabled = new boolean[initialCapacity];
        childCounts = new int[initialCapacity];
        childViewTypes = new int[initialCapacity];
    }

    /**
     * Sums the counts of enabled children that come before the adapter, matched by identity. For
     * example, with counts 3 (enabled), 4 (disabled) and then the target, local position 2 maps to
     * 5. A disabled or unknown adapter throws.
     */
    private int getFlatPosition(SectionedListAdapter adapter, int position) {
        int enabledIndex = 0;
        for (int i = 0; i < childCount; i++) {
            if (!childEnabled[i]) {
                continue;
            }
            if (children[i] == adapter) {
                return enabledIndex + position;
            }

            enabledIndex += childCounts[i];
        }

        throw new ArrayIndexOutOfBoundsException(position);
    }

    /**
     * Adds a new {@link SectionedListAdapter} to the list.
     *
     * @param adapter The new adapter to add.
     *
     * @see #appendAdapter(SectionedListAdapter, boolean)
     */
    public void addAdapter(SectionedListAdapter adapter) {
        appendAdapter(adapter, true);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Recalculate if dirty
        refreshCounts();
        return allEnabled;
    }

    @Override
    public void setWrapper(SectionMapper mapper) {
        helper.setWrapper(mapper);
    }

    /**
     * Adds a new {@link SectionedListAdapter} to the list.
     *
     * @param adapter The new adapter to add.
     * @param enabled The initial enable state of the adapter. When <code>true</code>, the
     * adapter's items will show up in the list.
     *
     * @see #addAdapter(SectionedListAdapter)
     * @see #setChildEnabled(SectionedListAdapter, boolean)
     */
    public void appendAdapter(SectionedListAdapter adapter, boolean enabled) {
        // When full, grows by two slots and copies only the used slots. All four parallel arrays
        // must grow together so that child indices stay aligned.
        if (childCount >= children.length) {
            int newLength = childCount + 2;
            // Expand adapters
            SectionedListAdapter[] newChildren = new SectionedListAdapter[newLength];
            System.arraycopy(children, 0, newChildren, 0, childCount);
            children = newChildren;
            // Expand other globals
            boolean[] newEnabled = new boolean[newLength];
            System.arraycopy(childEnabled, 0, newEnabled, 0, childCount);
            childEnabled = newEnabled;
            int[] newChildCounts = new int[newLength];
            System.arraycopy(childCounts, 0, newChildCounts, 0, childCount);
            childCounts = newChildCounts;
            int[] newChildViewTypes = new int[newLength];
            System.arraycopy(childViewTypes, 0, newChildViewTypes, 0, childCount);
            childViewTypes = newChildViewTypes;
        }

        // Registering the observer makes the child's data changes mark this adapter dirty.
        adapter.setWrapper(this);
        adapter.registerDataSetObserver(childObserver);

        // Cache child data
        final int count = adapter.getCount();
        // Caches the child's count and type count here. They are re-read from the children only
        // after markDirty.
        final int typeCount = adapter.getViewTypeCount();
        children[childCount] = adapter;
        childCounts[childCount] = count;
        childEnabled[childCount] = enabled;

        if (enabled) {
            // Counts are updated incrementally here without marking dirty, so the notifyChanged
            // call below sees the new total.
            enabledCount += count;
        }

        // Any child with disabled items, even a disabled child, makes allEnabled false.
        allEnabled &= adapter.areAllItemsEnabled();
        anyPinned |= adapter.hasSections();
        childViewTypes[childCount] = typeCount;
        // View types of disabled children still count, so each child keeps a fixed range of type
        // numbers when children are enabled or disabled.
        viewTypeTotal += typeCount;

        childCount++;

        notifyChanged();
    }

    @Override
    public void setListView(ListView listView) {
        for (int i = 0; i < childCount; i++) {
            children[i].setListView(listView);
        }
    }

    @Override
    public void detachListView() {
        for (int i = 0; i < childCount; i++) {
            children[i].detachListView();
        }
    }

    /**
     * Adds the view type counts of all earlier children to the child's own type. For example, with
     * type counts 2, 1 (disabled) and 3, local type 0 of the third child returns 3.
     */
    @Override
    public int getItemViewType(int position) {
        refreshCounts();
        int typeOffset = 0;
        int index = 0;
        for (int i = 0; i < childCount; i++) {
            if (!childEnabled[i]) {
                // A disabled child contributes no positions but still takes up its type range.
                typeOffset += childViewTypes[i];
                continue;
            }
            int endIndex = index + childCounts[i];
            if (position >= index && position < endIndex) {
                return typeOffset + children[i].getItemViewType(position - index);
            }
            typeOffset += childViewTypes[i];

            index = endIndex;
        }
        throw new ArrayIndexOutOfBoundsException(position);
    }

    @Override
    public int getViewTypeCount() {
        refreshCounts();
        return viewTypeTotal;
    }

    @Override
    public int getCount() {
        refreshCounts();
        return enabledCount;
    }

    @Override
    public Object getItem(int position) {
        refreshCounts();
        final SectionItem item = findChildAt(position);
        return item.adapter.getItem(item.position);
    }

    @Override
    public long getItemId(int position) {
        refreshCounts();
        final SectionItem item = findChildAt(position);
        return item.adapter.getItemId(item.position);
    }

    @Override
    public View getContentView(int position, View cachedView) {
        refreshCounts();
        final SectionItem item = findChildAt(position);
        return item.adapter.getContentView(item.position, cachedView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        refreshCounts();
        final SectionItem item = findChildAt(position);
        return item.adapter.getView(item.position, convertView, parent);
    }

    /**
     * True if any child reports sections, whether or not it is enabled.
     */
    @Override
    public boolean hasSections() {
        refreshCounts();
        return anyPinned;
    }

    @Override
    public boolean isEnabled(int position) {
        refreshCounts();
        final SectionItem item = findChildAt(position);
        return item.adapter.isEnabled(item.position);
    }

    @Override
    public boolean isLastInSection(int position) {
        return helper.isLastInSection(position);
    }

    @Override
    public boolean isFirstInSection(int position) {
        return helper.isFirstInSection(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        refreshCounts();
        final SectionItem item = findChildAt(position);
        return item.adapter.getHeaderView(item.position, convertView, parent);
    }

    @Override
    public long getItemIdAt(int position) {
        refreshCounts();
        final SectionItem item = findChildAt(position);
        return item.adapter.getItemIdAt(item.position);
    }

    /**
     * Returns the child adapter and its local position for a flat position in this adapter.
     * Only enabled children are taken into account.
     *
     * @throws ArrayIndexOutOfBoundsException if no enabled child contains the position.
     */
    public SectionItem findChildAt(int flatPosition) {
        // Walks only the enabled children. For example, with counts 3 (enabled), 4 (disabled) and
        // 5 (enabled), flat position 4 is local position 1 of the third child.
        int index = 0;
        for (int i = 0; i < childCount; i++) {

            // Skip over non-enabled sections
            if (!childEnabled[i]) {
                continue;
            }

            final int endIndex = index + childCounts[i];
            if (flatPosition >= index && flatPosition < endIndex) {
                return new SectionItem(children[i], flatPosition - index);
            }

            index = endIndex;
        }

        // Reached for negative positions and for positions at or past getCount.
        throw new ArrayIndexOutOfBoundsException(flatPosition);
    }

    /**
     * Marks the counts dirty for recalculation. This should be called whenever any enable state,
     * data, or child position in the list changes.
     */
    protected void markDirty() {
        countsValid = false;
    }

    /**
     * Does nothing unless markDirty was called. Otherwise it re-reads every child's count and
     * flags and rebuilds the totals from scratch.
     */
    protected void refreshCounts() {
        if (countsValid) {
            return;
        }

        enabledCount = 0;
        anyPinned = false;
        allEnabled = true;
        viewTypeTotal = 0;

        for (int i = 0; i < childCount; i++) {
            final int count = children[i].getCount();
            final int typeCount = children[i].getViewTypeCount();

            childCounts[i] = count;
            if (childEnabled[i]) {
                enabledCount += count;
            }

            anyPinned |= children[i].hasSections();
            allEnabled &= children[i].areAllItemsEnabled();

            viewTypeTotal += typeCount;
        }

        countsValid = true;
    }

    /**
     * An empty list is reported as invalidated rather than changed.
     */
    protected void notifyChanged() {
        if (getCount() > 0) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    /**
     * Matches by identity and acts only on the first match. It is a no-op when the child is
     * unknown or already in the requested state.
     */
    public void setChildEnabled(SectionedListAdapter child, boolean enabled) {
        final int count = childCount;
        for (int i = 0; i < count; i++) {
            if (children[i] == child && childEnabled[i] != enabled) {
                childEnabled[i] = enabled;
                markDirty();
                notifyChanged();
                break;
            }
        }
    }

    @Override
    public int mapPosition(SectionedListAdapter adapter, int position) {
        return getFlatPosition(adapter, position);
    }

}
