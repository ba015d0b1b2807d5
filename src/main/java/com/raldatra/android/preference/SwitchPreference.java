/*
 * Preference shown with a switch that flips its checked state on each row click. The bound switch
 * view is remembered so a click can update it directly, and the row gets an accessibility delegate
 * that reports it as a checkable Switch with the current checked state and a description built
 * from title and summary. checked is the source of truth; the view only mirrors it when bound or
 * clicked.
 */
package com.raldatra.android.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Switch;

import androidx.appcompat.widget.SwitchCompat;

import com.raldatra.android.R;
import com.raldatra.android.text.SemicolonJoiner;

public class SwitchPreference extends Preference {

    /**
     * Shared by every row view this preference binds; it reads switchView, so it reflects the most
     * recently bound switch.
     */
    private final View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate() {

        private String buildContentDescription() {
            return SemicolonJoiner.create()
                    .append(getTitle())
                    .append(getSummary())
                    .toString();
        }

        @Override
        public void onInitializeAccessibilityEvent(View v, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(v, event);

            event.setClassName(Switch.class.getName());
            event.setChecked(switchView.isChecked());
            event.setContentDescription(buildContentDescription());
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);

            info.setClassName(Switch.class.getName());
            info.setCheckable(true);
            info.setChecked(switchView.isChecked());
            info.setContentDescription(buildContentDescription());
        }
    };
    
    /**
     * Set in onBindView; onClick needs an earlier bind or it has no view to update.
     */
    private SwitchCompat switchView;
    private boolean checked;

    public SwitchPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View v) {
        super.onBindView(v);

        // The switch layout must contain switch_view, otherwise the next line fails on a null
        // view.
        switchView = (SwitchCompat) v.findViewById(R.id.switch_view);
        switchView.setChecked(checked);
        v.setAccessibilityDelegate(accessibilityDelegate);
    }

    @Override
    protected void onClick(View v) {
        super.onClick(v);

        checked = !checked;
        switchView.setChecked(checked);
        switchView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
    }

    @Override
    protected View onCreateView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_preference_switch, parent,
                false);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Updates only the stored state; the switch shows it at the next bind.
        this.checked = checked;
    }
}
