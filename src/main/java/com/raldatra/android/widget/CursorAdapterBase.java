/*
 * Fills SectionCursorAdapter's section hooks for a cursor list without section headers. It reports
 * no sections, creates no header view and binds nothing to one.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

public abstract class CursorAdapterBase extends SectionCursorAdapter {

    public CursorAdapterBase(Context context, String keyColumnName) {
        super(context, keyColumnName);
    }

    @Override
    public boolean hasSections() {
        return false;
    }

    @Override
    public View newHeaderView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeaderView(View headerView, Context context, Cursor cursor) {
    }

    /**
     * Every row gets the same sentinel Long.MIN_VALUE; nothing is read from the cursor.
     */
    @Override
    public long getCursorItemId(Cursor cursor) {
        return Long.MIN_VALUE;
    }

}
