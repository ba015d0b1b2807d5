package com.raldatra.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * List adapter whose items are grouped into sections, with headers and with positions that can be
 * mapped through a wrapping SectionMapper.
 */
public interface SectionedListAdapter extends ListAdapter {
    View getContentView(int position, View convertView);

    long getItemIdAt(int position);

    /**
     * Returns the header view for the section at the given position.
     *
     * @param position    the position to help differentiate sections
     * @param convertView the re-usable header view
     * @param parent      the parent view
     * @return the header view to display at the top of the section.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    void setListView(ListView listView);

    boolean isFirstInSection(int position);

    boolean isLastInSection(int position);

    boolean hasSections();

    void setWrapper(SectionMapper wrapper);

    void detachListView();
}
