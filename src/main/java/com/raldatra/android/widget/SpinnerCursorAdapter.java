/*
 * Cursor adapter for spinners: the closed view and the drop-down rows are inflated from two
 * separate text layouts, and binding is left to subclasses.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldatra.android.R;

public abstract class SpinnerCursorAdapter extends CursorAdapterWidget {

    public SpinnerCursorAdapter(Context context, String query) {
        super(context, query);
    }

    @Override
    public Cursor getItem(int position) {
        // Narrows the inherited item to Cursor so callers can read columns without casting.
        return (Cursor) super.getItem(position);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_text_spinner_drop_down, parent, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_text_spinner, parent, false);
    }
}
