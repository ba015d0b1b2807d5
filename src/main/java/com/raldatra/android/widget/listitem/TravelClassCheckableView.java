/*
 * Renders one selectable travel-class option of a grouped fare: a radio button, the class label,
 * the price or a reason it is unavailable, and an optional price-difference highlight. bind picks
 * the folder for the class and makes the row clickable only when one exists. Selection comes from
 * setActivated, and accessibility reports the row as a radio button.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.PnrTravelClass;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.widget.RadioButton;
import com.raldatra.android.widget.TextViewHelper;

public class TravelClassCheckableView extends LinearLayout {

    private RadioButton radioButton;
    private TextView travelClassLabel;
    private TextView totalPrice;
    private TextView highlight;

    public TravelClassCheckableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(GroupedFolder groupedFolder, PnrTravelClass travelClass) {
        Folder bestAvailableFolder = null;
        // Only economy and first class map to a folder. Any other value, null included, leaves
        // bestAvailableFolder null, so the row becomes unclickable.
        if (PnrTravelClass.ECONOMY_CLASS == travelClass) {
            bestAvailableFolder = groupedFolder.economyTrip;
        } else if (PnrTravelClass.FIRST_CLASS == travelClass) {
            bestAvailableFolder = groupedFolder.firstClassTrip;
        }
        setClickable(bestAvailableFolder != null);
        // An unavailable option is unchecked here, so a row that was selected before cannot stay
        // shown as chosen.
        if(!isClickable()) {
            radioButton.setChecked(false);
        }
        Context context = getContext();
        CharSequence labelText = travelClass != null ? travelClass.getLabel(context) : null;
        travelClassLabel.setText(labelText);
        CharSequence highlightText = groupedFolder.getPriceDifferenceText(context, travelClass);
        TextViewHelper.setTextOrHide(highlight, highlightText);
        // isClickable is true here only when bestAvailableFolder was found, which keeps the
        // dereference below from reaching a null folder.
        if (isClickable()) {
            CharSequence priceText = CurrencyFormatter
                    .formatCurrencySpanned(context, bestAvailableFolder.localAmount.cents, bestAvailableFolder.localCurrency);
            totalPrice.setText(priceText);
        } else {
            // The unavailable branch shows the grouped folder's reason text in the price slot.
            totalPrice.setText(groupedFolder.getUnavailableReason(travelClass, false));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        radioButton = (RadioButton) findViewById(R.id.radio);
        // The radio button ignores taps, so its state changes only through setActivated or the
        // uncheck in bind.
        radioButton.setClickable(false);

        travelClassLabel = (TextView) findViewById(R.id.travel_class_label);
        totalPrice = (TextView) findViewById(R.id.travel_class_total_price);
        highlight = (TextView) findViewById(R.id.travel_class_highlight);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        event.setClassName(android.widget.RadioButton.class.getName());
        event.setChecked(radioButton.isChecked());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        info.setClassName(android.widget.RadioButton.class.getName());
        info.setCheckable(true);
        info.setChecked(radioButton.isChecked());
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        radioButton.setChecked(activated);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        radioButton.setEnabled(enabled);
        travelClassLabel.setEnabled(enabled);
        totalPrice.setEnabled(enabled);
        highlight.setEnabled(enabled);
    }

    @Override
    public void setOrientation(int orientation) {
        // Any requested orientation is ignored and horizontal is applied.
        super.setOrientation(HORIZONTAL);
    }
}
