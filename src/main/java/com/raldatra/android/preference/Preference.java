/*
 * Model for one row in a preference list. The adapter calls the package-private bind, createView
 * and performClick, which forward to the protected onBindView, onCreateView and onClick hooks that
 * subclasses override; performClick then notifies the registered listener. Title, summary, key and
 * selected value are plain fields pushed into the row only when it is bound, so setters take
 * effect on the next bind.
 */
package com.raldatra.android.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.widget.TextViewHelper;

public class Preference {

    public interface OnPreferenceClickListener {

        void onPreferenceClick(Preference preference);
    }

    private final Context context;

    private CharSequence title;
    private CharSequence summary;
    /**
     * Read by PreferenceAdapter to derive stable item ids and as section header text.
     */
    private CharSequence key;
    private CharSequence selectedValue;
    /**
     * Reported to the adapter through isEnabled, which decides whether the row reacts to clicks.
     */
    private boolean enabled = true;
    private OnPreferenceClickListener listener;

    public Preference(Context context) {
        this.context = context;
    }

    void bind(View v) {
        onBindView(v);
    }

    void performClick(View v) {
        // The hook runs before the listener, so the listener sees state the subclass changed on
        // click, such as a toggled switch.
        onClick(v);
        if (listener != null) {
            listener.onPreferenceClick(this);
        }
    }

    View createView(Context context, ViewGroup parent) {
        return onCreateView(context, parent);
    }

    public CharSequence getKey() {
        return key;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Each view is optional; a layout lacking one of these ids simply skips that field.
     */
    protected void onBindView(View v) {
        final TextView titleView = (TextView) v.findViewById(R.id.title);
        if (titleView != null) {
            TextViewHelper.setTextOrHide(titleView, title);
        }
        final TextView summaryView = (TextView) v.findViewById(R.id.summary);
        if (summaryView != null) {
            TextViewHelper.setTextOrHide(summaryView, summary);
        }
        final TextView selectedValueView = (TextView) v.findViewById(R.id.pref_selected_value);
        if (selectedValueView != null) {
            TextViewHelper.setTextOrHide(selectedValueView, selectedValue);
        }
    }

    protected void onClick(View v) {
    }

    protected View onCreateView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_preference, parent, false);
    }

    public void setClickListener(OnPreferenceClickListener listener) {
        this.listener = listener;
    }

    /**
     * The int setters take string resource ids and resolve them at once through the stored
     * context.
     */
    public void setKey(int key) {
        this.key = context.getString(key);
    }

    public void setSelectedValue(CharSequence selectedValue) {
        this.selectedValue = selectedValue;
    }

    public void setSummary(int summary) {
        this.summary = context.getString(summary);
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    public void setTitle(int title) {
        this.title = context.getString(title);
    }
}
