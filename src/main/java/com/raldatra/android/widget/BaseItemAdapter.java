package com.raldatra.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Basic implementation of a sectioned adapter that does not have an header.
 */
public abstract class BaseItemAdapter<T> extends SectionAdapter2<T> {

    public BaseItemAdapter(Context context) {
        super(context);
    }

    @Override
    public long getItemIdAt(int index) {
        // Every item gets the same id, Long.MIN_VALUE, so ids cannot tell items apart.
        return Long.MIN_VALUE;
    }

    @Override
    public boolean hasSections() {
        return false;
    }

    @Override
    public View createHeaderView(Context context, int sectionIndex, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeaderView(View v, Context context, int sectionIndex) {
        // No op
    }
}
