/*
 * Sets the drop-down layout once in the constructor, so callers need not. A later
 * setDropDownViewResource call still replaces it.
 */
package com.raldatra.android.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Array adapter for a {@link android.widget.Spinner}: the closed spinner shows each item with the
 * given layout, the opened list with the platform's spinner drop-down layout.
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {

    public SpinnerArrayAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
