/*
 * Backs a SectionAdapter2 with a one-element list holding null, and answers null for every item
 * and -1 for every id, whatever the position.
 */
package com.raldatra.android.widget;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public abstract class NullItemAdapter extends SectionAdapter2<Void> {
    private static List<Void> NULL_ITEMS = Collections.singletonList(null);

    public NullItemAdapter(final Context context) {
        super(context, NULL_ITEMS);
    }

    @Override
    public Void getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }
}
