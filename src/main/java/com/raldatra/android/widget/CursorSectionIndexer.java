package com.raldatra.android.widget;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A section indexer based on a particular column in a cursor. A new section starts wherever the
 * column's value differs from the one of the previous row.
 */
public class CursorSectionIndexer implements SectionIndexer {

    private final Cursor cursor;

    private final int columnIndex;

    private String[] sectionLabels;
    private int[] sectionStarts;
    private int rowCount;

    /**
     * The indexer follows the cursor's data. A change rebuilds the sections; an invalidation drops
     * them, so lookups return -1 and getSections returns null.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            rebuildSections();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();

            sectionLabels = null;
            sectionStarts = null;
        }
    };

    /**
     * Registers an observer on the cursor, so the cursor keeps this indexer reachable while it
     * lives.
     */
    public CursorSectionIndexer(Cursor cursor, int sortedIndex) {
        if (cursor == null) {
            throw new NullPointerException("cursor cannot be null");
        }

        this.cursor = cursor;
        cursor.registerDataSetObserver(dataObserver);

        this.columnIndex = sortedIndex;

        rebuildSections();
    }

    @Override
    public String[] getSections() {
        return sectionLabels;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionStarts != null && sectionIndex >= 0 && sectionIndex < sectionStarts.length) {
            return sectionStarts[sectionIndex];
        } else {
            return -1;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionStarts != null && position >= 0 && position < rowCount) {
            // For example, with starts [0, 3, 7], position 5 gives -3 and then section 1.
            int index = Arrays.binarySearch(sectionStarts, position);
            // An inexact match yields `-(insertion point) - 1`; the position then belongs to the
            // section before the insertion point, or to none (-1) before the first section.
            return index < 0 ? -index - 2 : index;
        } else {
            return -1;
        }
    }

    /**
     * Only adjacent rows are compared, so the column must be sorted for each label to appear once.
     * Null values group together and give a null label.
     */
    private void rebuildSections() {
        Cursor c = cursor;
        ArrayList<String> labels = new ArrayList<String>();
        // Sized for the worst case of one section per row and trimmed below.
        int[] sectionStarts = new int[c.getCount()];

        final int initialPosition = c.getPosition();
        c.moveToPosition(-1);
        int pos = 0;
        while (c.moveToNext()) {
            // We just want to group similar values
            String curValue = c.getString(columnIndex);
            if (labels.size() == 0 || !TextUtils.equals(labels.get(labels.size() - 1), curValue)) {
                sectionStarts[pos++] = c.getPosition();
                labels.add(curValue);
            }
        }
        // Restores the cursor position the caller had before the scan.
        c.moveToPosition(initialPosition);
        // Keep only the starts of the sections found
        this.sectionStarts = new int[pos];
        System.arraycopy(sectionStarts, 0, this.sectionStarts, 0, pos);
        this.sectionLabels = labels.toArray(new String[labels.size()]);

        rowCount = c.getCount();
    }
}
