/*
 * Feeds a fixed list of three genders to a floating-hint popup. Each row's text is the gender's
 * localized label, and getPosition maps a gender back to its row.
 */
package com.raldatra.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.http.model.Gender;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.widget.FloatingHintListPopupWindow;

import java.util.List;

public final class GenderAdapter extends FloatingHintListPopupWindow.ItemAdapter {

    /**
     * This order fixes each gender's position and id. getPosition returns -1 for a gender not in
     * this list, because indexOf does.
     */
    private static final List<Gender> genders = ListUtils.unmodifiableListOf(
            Gender.MALE,
            Gender.FEMALE,
            Gender.PREFER_NOT_TO_SAY
    );

    private final Context context;

    public GenderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence getItemText(int position) {
        return getItem(position).getLabel(context);
    }

    @Override
    public Gender getItem(int position) {
        return genders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list never changes, so the position can serve as a stable id.
        return position;
    }

    @Override
    public int getCount() {
        return genders.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        if (view == null) {
            // A recycled view is reused and inflation happens only when none is passed. The cast
            // below requires the layout's root to be a TextView.
            view = LayoutInflater.from(context).inflate(R.layout.list_item_text_spinner_drop_down, container, false);
        }

        ((TextView) view).setText(getItemText(position));

        return view;
    }

    public int getPosition(Gender gender) {
        return genders.indexOf(gender);
    }
}
