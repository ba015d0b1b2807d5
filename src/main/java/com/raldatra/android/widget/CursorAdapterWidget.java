/*
 * Adapts a Cursor's rows to list and spinner rows, and subclasses create and bind each view.
 * swapCursor installs the cursor, finds the key column and notifies observers. getView,
 * getDropDownView and getItem then move that shared cursor to the requested row. Row ids are small
 * numbers mapped from the key column's string, and a key keeps its number across cursor swaps,
 * which is why hasStableIds reports true.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.ThemedSpinnerAdapter;

import java.util.HashMap;

public abstract class CursorAdapterWidget extends BaseAdapter implements ThemedSpinnerAdapter {

    /**
     * Maps each key seen to the id it was first given. Entries are never removed, so the map grows
     * with every distinct key over the adapter's life.
     */
    private final HashMap<String, Long> stableIdCache = new HashMap<String, Long>();
    private final Context context;
    private final String keyColumnName;
    private final ThemedSpinnerAdapter.Helper dropDownHelper;
    private Cursor cursor;
    private int keyColumnIndex;

    /**
     * Starts at 1 so that no key is ever given 0, which getItemId returns when there is no row.
     */
    private long nextStableId = 1;

    public CursorAdapterWidget(Context context, String keyColumnName) {
        this.context = context;

        this.keyColumnName = keyColumnName;
        this.dropDownHelper = new ThemedSpinnerAdapter.Helper(context);
    }

    /**
     * The first new key gets 1, the next new key 2, and so on. Asking again for a key already seen
     * returns its earlier id. A null or empty key throws.
     */
    private long stableIdFor(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalStateException();
        }

        Long stableId = stableIdCache.get(key);

        if (stableId == null) {
            stableId = nextStableId++;
            this.stableIdCache.put(key, stableId);
        }

        return stableId;
    }

    public abstract void bindView(View view, Context context, Cursor cursor);

    @Override
    public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (cursor != null) {
            // Creates and binds the drop-down row with the helper's inflater context, so it
            // carries the drop-down theme rather than the adapter's own context.
            final Context context = dropDownHelper.getDropDownViewInflater().getContext();
            cursor.moveToPosition(position);

            if (convertView == null) {
                convertView = newDropDownView(context, cursor, parent);
            }

            bindView(convertView, context, cursor);

            return convertView;
        } else {
            return null;
        }
    }

    @Override
    public Resources.Theme getDropDownViewTheme() {
        return dropDownHelper.getDropDownViewTheme();
    }

    /**
     * The result is the cursor itself, positioned at the row, so it is only valid until the cursor
     * moves again. With no cursor it returns null.
     */
    @Override
    public Object getItem(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
        }

        return cursor;
    }

    @Override
    public long getItemId(int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            return stableIdFor(this.cursor.getString(keyColumnIndex));
        } else {
            return 0L;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (cursor == null) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        if (convertView == null) {
            convertView = newView(context, cursor, parent);
        }

        bindView(convertView, context, cursor);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    /**
     * Creates a new dropdown view. By default this delegates to the normal newView(...) method.
     *
     * @param context The context to use to create the view.
     * @param cursor The cursor to use
     * @param parent The parent view.
     *
     * @return The new dropdown view.
     */
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(context, cursor, parent);
    }

    /**
     * Swaps the cursor for this adapter.
     *
     * @param cursor The new cursor to use.
     * @return The old cursor that was being used before, or null if the cursor is unchanged.
     */
    public Cursor swapCursor(Cursor cursor) {
        if (cursor == this.cursor) {
            return null;
        }

        final Cursor old = this.cursor;
        this.cursor = cursor;

        if (cursor != null) {
            // A new cursor without the key column makes getColumnIndexOrThrow throw. A null cursor
            // sets the index to -1 and reports the data as invalidated rather than changed.
            keyColumnIndex = cursor.getColumnIndexOrThrow(keyColumnName);
            notifyDataSetChanged();
        } else {
            keyColumnIndex = -1;
            notifyDataSetInvalidated();
        }

        return old;
    }

    @Override
    public void setDropDownViewTheme(Resources.Theme theme) {
        dropDownHelper.setDropDownViewTheme(theme);
    }

    public Cursor getCursor() {
        return cursor;
    }

}
