/*
 * Presents a cursor as one row per section, with sections computed by CursorSectionIndexer over
 * one column. A section index is turned into the first underlying row of that section through
 * getPositionForSection, and getPosition maps back through getSectionForPosition. Every move
 * method goes through moveToPosition. getSectionCursor returns a SliceCursor over the current
 * section's underlying rows.
 */
package com.raldatra.android.database;

import android.database.Cursor;

import com.raldatra.android.widget.CursorSectionIndexer;

public class SectionCursor extends ExtrasCursor {

    private final CursorSectionIndexer indexer;

    public SectionCursor(final Cursor cursor, final int columnIndex) {
        super(cursor);
        indexer = new CursorSectionIndexer(cursor, columnIndex);
    }

    public Cursor getSectionCursor() {
        final int position = getPosition();
        final int count = getCount();

        // With sections starting at rows 0, 3 and 7 in a 10-row cursor, section 1 gives offset 3
        // and length 7 - 3 = 4, and the last section gives 10 - 7 = 3.
        final int offset = indexer.getPositionForSection(position);

        int length;
        if (position == count - 1) {
            // Last section
            length = getWrappedCursor().getCount();
        } else {
            length = indexer.getPositionForSection(position + 1);
        }

        length -= offset;

        // The slice moves the shared wrapped cursor to just before its window, so this cursor's
        // reported section changes until the slice is closed and the old position is restored.
        return new SliceCursor(getWrappedCursor(), offset, length);
    }

    @Override
    public int getCount() {
        final String[] sections = indexer.getSections();
        return sections == null ? 0 : sections.length;
    }

    @Override
    public int getPosition() {
        // When the wrapped cursor is past its last row, this reports the after-last section
        // position instead of asking the indexer.
        return super.getPosition() == super.getCount() ? getCount() : indexer.getSectionForPosition(super.getPosition());
    }

    @Override
    public final boolean isAfterLast() {
        if (getCount() == 0) {
            return true;
        }

        return getPosition() == getCount();
    }

    @Override
    public final boolean isBeforeFirst() {
        if (getCount() == 0) {
            return true;
        }

        return getPosition() == -1;
    }

    @Override
    public final boolean isFirst() {
        return getPosition() == 0 && getCount() != 0;
    }

    @Override
    public final boolean isLast() {
        final int cursorCount = getCount();
        return getPosition() == cursorCount - 1 && cursorCount != 0;
    }

    @Override
    public final boolean move(final int offset) {
        return moveToPosition(getPosition() + offset);
    }

    @Override
    public final boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public final boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public final boolean moveToNext() {
        return moveToPosition(getPosition() + 1);
    }

    @Override
    public boolean moveToPosition(final int position) {
        // Any index at or past the section count parks the wrapped cursor after its last row,
        // which getPosition then reports as getCount().
        if (position >= getCount()) {
            super.moveToPosition(super.getCount());
            return false;
        }

        return super.moveToPosition(indexer.getPositionForSection(position));
    }

    @Override
    public final boolean moveToPrevious() {
        return moveToPosition(getPosition() - 1);
    }

}
