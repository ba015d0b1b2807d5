/*
 * Shows a traveller's full name in a checkable row whose activated state is held by a check box.
 * inflate builds the row from its layout and binds the traveller. onFinishInflate finds the check
 * box and name view that setTraveller, setActivated, isActivated, setEnabled and the accessibility
 * hooks then use. Accessibility services see the row as a checkable check box.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.util.stream.Consumer;
import com.raldatra.android.widget.CheckBox;

public final class TravellerCheckableView extends LinearLayout {

    /**
     * A shared consumer that clears a row's activated state, and with it its check box.
     */
    public static final Consumer<TravellerCheckableView> DESELECT_CALLBACK = new Consumer<TravellerCheckableView>() {
        @Override
        public void accept(TravellerCheckableView view) {
            view.setActivated(false);
        }
    };

    private CheckBox checkBox;
    private TextView fullName;

    private Traveller traveller;

    public TravellerCheckableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static TravellerCheckableView inflate(Context context, ViewGroup parent, Traveller traveller) {
        // The row is not attached to parent here; parent only supplies layout parameters, and the
        // caller adds the row itself.
        final TravellerCheckableView view = (TravellerCheckableView) LayoutInflater.from(context).inflate(
            R.layout.list_item_traveller_checkable,
            parent,
            false
        );

        // Must come after inflation, because setTraveller writes to the name view found in
        // onFinishInflate.
        view.setTraveller(traveller);

        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.check_box);
        fullName = (TextView) findViewById(R.id.full_name);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        event.setClassName(android.widget.CheckBox.class.getName());
        // The reported checked state is read from the check box, the same source isActivated uses.
        event.setChecked(checkBox.isChecked());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        info.setClassName(android.widget.CheckBox.class.getName());
        info.setCheckable(true);
        info.setChecked(checkBox.isChecked());
    }

    public Traveller getTraveller() {
        return traveller;
    }

    public void setTraveller(Traveller t) {
        traveller = t;
        // The traveller must not be null, since its full name is read at once.
        fullName.setText(t.getFullName());
    }

    // The activated state is mirrored by the check box
    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        checkBox.setChecked(activated);
    }

    @Override
    public boolean isActivated() {
        // Reads the check box rather than the view's own flag, so a direct change to the check box
        // also counts as activation.
        return checkBox.isChecked();
    }


    // Always horizontal, whatever is requested
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(HORIZONTAL);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkBox.setEnabled(enabled);
        fullName.setEnabled(enabled);
    }
}
