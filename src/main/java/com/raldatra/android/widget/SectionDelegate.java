/*
 * Answers section and id queries for one adapter. When a SectionMapper wrapper is set, each
 * position is mapped into the wrapper and the wrapper answers; otherwise the adapter alone
 * answers, and all its rows form one section. It also forwards bound content views to the list
 * view once setListView has been called.
 */
package com.raldatra.android.widget;

import android.view.View;
import android.widget.SectionIndexer;

import com.raldatra.android.util.ObjectUtils;

final class SectionDelegate {

    private final SectionedListAdapter adapter;
    private ListView listView;
    private SectionMapper wrapper;

    public SectionDelegate(SectionedListAdapter section) {
        // The adapter must be non-null.
        this.adapter = ObjectUtils.checkNotNullObject(section);
    }

    /*
     * Public API.
     */

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void selectFromView(View view, int position) {
        if (listView != null) {
            // The position is translated into the wrapper's position space before it reaches the
            // list view.
            int resolvedPosition = wrapper != null ? wrapper.mapPosition(adapter, position) : position;
            listView.onContentViewBound(resolvedPosition, view);
        }
    }

    /**
     * The section of a row: the adapter's own index when it is a section indexer, otherwise one
     * section for all rows; -1 outside the rows.
     */
    public int getSectionForPosition(int position) {
        // Negative positions and those at or beyond the count give -1 instead of asking the
        // indexer.
        if (position < 0 || position >= adapter.getCount()) {
            return -1;
        }
        return adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSectionForPosition(position) : 0;
    }

    public void detachListView() {
        this.listView = null;
    }

    public SectionMapper getWrapper() {
        return wrapper;
    }

    public long getItemIdAt(int position) {
        // With a wrapper, the id comes from the wrapper's row at the mapped position, so rows of
        // different adapters can be compared.
        return wrapper != null ? wrapper.getItemIdAt(wrapper.mapPosition(adapter, position)) : adapter.getItemIdAt(position);
    }

    public boolean isFirstInSection(int position) {
        // Without a wrapper only position 0 starts the section, and in the next method only
        // count-1 ends it.
        return wrapper != null ? wrapper.isFirstInSection(wrapper.mapPosition(adapter, position)) : position == 0;
    }

    public boolean isLastInSection(int position) {
        return wrapper != null ? wrapper.isLastInSection(wrapper.mapPosition(adapter, position)) : position == adapter.getCount() - 1;
    }

    public View getContentView(int position, View convertView) {
        // Unwraps the DividedHeaderView row wrapper; any other view, or null, is returned
        // unchanged.
        if (convertView instanceof DividedHeaderView) {
            return ((DividedHeaderView) convertView).getContentView();
        }
        return convertView;
    }

    public void setWrapper(SectionMapper wrapper) {
        this.wrapper = wrapper;
    }
}
