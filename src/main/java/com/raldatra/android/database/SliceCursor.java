/*
 * Exposes a contiguous window of count rows of another cursor, starting at offset, and shifts
 * every position by offset. The constructor checks the bounds, remembers the wrapped cursor's
 * position and parks the cursor just before the window. close restores that position and sets a
 * local flag, but it does not close the wrapped cursor. The slice shares the wrapped cursor, so
 * moving one moves the other.
 */
package com.raldatra.android.database;

import android.database.Cursor;

public class SliceCursor extends ExtrasCursor {

    private final int originalPosition;

    private final int offset;

    private final int count;

    private boolean closed;

    public SliceCursor(final Cursor cursor, final int offset, final int count) {
        super(cursor);

        if (cursor == null) {
            throw new NullPointerException("cursor cannot be null");
        }

        final int currentCount = cursor.getCount();
        // The offset must point at an existing row, so an empty source cursor always throws, even
        // when count is 0.
        if (offset < 0 || offset >= currentCount) {
            throw new IllegalArgumentException("offset must be between 0 and the count of the cursor");
        }

        if (count < 0) {
            throw new IllegalArgumentException("count must be positive");
        }

        // With 10 rows, offset 7 and count 3 reach exactly the end and are accepted, while count 4
        // is rejected.
        if (offset + count > currentCount) {
            throw new IllegalArgumentException("the slice must be inside the cursor bounds");
        }

        originalPosition = cursor.getPosition();

        this.offset = offset;
        this.count = count;

        // Parks the cursor one row before the window, so the first moveToNext lands on slice
        // position 0.
        cursor.moveToPosition(offset - 1);
    }

    @Override
    public void close() {
        // The flag makes a repeated close harmless, and isClosed reports this flag instead of the
        // wrapped cursor's state.
        if (!closed) {
            getWrappedCursor().moveToPosition(originalPosition);
            closed = true;
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getPosition() {
        // For example, a wrapped cursor at row 8 with offset 7 reports slice position 1.
        return super.getPosition() - offset;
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
    public boolean isClosed() {
        return closed;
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
        final int count = getCount();
        // Out-of-range targets clamp to the rows just outside the window: offset + count for
        // after-last and offset - 1 for before-first. This keeps isAfterLast and isBeforeFirst
        // true without leaving the slice's coordinates.
        if (position >= count) {
            super.moveToPosition(offset + count);
            return false;
        }

        if (position < 0) {
            super.moveToPosition(offset - 1);
            return false;
        }

        return super.moveToPosition(offset + position);
    }

    @Override
    public final boolean moveToPrevious() {
        return moveToPosition(getPosition() - 1);
    }

}
