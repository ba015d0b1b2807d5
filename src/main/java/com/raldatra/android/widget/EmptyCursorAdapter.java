/*
 * Fills NullItemAdapter's hooks for an adapter without sections. No header view is created,
 * binding does nothing, and every position reports Long.MIN_VALUE as its id.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class EmptyCursorAdapter extends NullItemAdapter {

    public EmptyCursorAdapter(Context context) {
        super(context);
    }

    @Override
    public View createHeaderView(Context context, int position, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, int position) {
    }

    @Override
    public void bindHeaderView(View view, Context context, int position) {
    }

    @Override
    public long getItemIdAt(int position) {
        return Long.MIN_VALUE;
    }

    @Override
    public boolean hasSections() {
        return false;
    }

}
