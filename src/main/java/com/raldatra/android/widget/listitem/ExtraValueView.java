/*
 * A list row for a switch-type extra, one where allowsSingle holds: a check box plus a title, an
 * optional description and a price. bind sets the texts and the enabled and clickable state, and
 * then updateSelection marks the row checked from the group's selection map. Row clicks go to the
 * OptionItemListener given at inflate. Child views and currency helpers come from onFinishInflate,
 * so bind must run after inflation.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.SegmentOptionsFragment;
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.http.model.Extra;
import com.raldatra.android.http.model.request.ExtraValue;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.widget.CheckBox;
import com.raldatra.android.widget.TextViewHelper;

public final class ExtraValueView extends LinearLayout implements OptionItem<Extra> {
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (callback != null) {
                // Passes the bound extra rather than the clicked view, so the listener knows which
                // option was toggled.
                callback.onItemClick(optionValue);
            }
        }
    };

    private CurrencyStore currencyManager;

    private CurrencyConverter currencyFormatter;

    private Extra optionValue;

    private OptionItem.OptionItemListener<Extra> callback;

    private CheckBox checkBox;
    private TextView priceView;
    private TextView descriptionView;
    private TextView titleView;

    public ExtraValueView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public static ExtraValueView inflate(final Context context, final ViewGroup parent,
                                         final OptionItemListener<Extra> callback) {
        ExtraValueView result = (ExtraValueView) LayoutInflater.from(context)
            .inflate(R.layout.list_item_extra_value, parent, false);
        result.setCallback(callback);
        return result;
    }

    @Override
    public void updateSelection(final SegmentOptionsFragment.OptionGroup optionGroup) {
        // Looks the extra up by its value; no entry leaves the row unchecked.
        ExtraValue selection = optionGroup.extrasSelection.get(optionValue.value);

        // Checked when flagged selected or when a count above 0 is present. The price view is
        // activated alongside the check box.
        final boolean checked = selection != null && ((selection.selected != null
            && selection.selected) || (selection.count != null && selection.count > 0));

        checkBox.setChecked(checked);
        priceView.setActivated(checked);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        currencyManager = CurrencyFactory.createCurrencyListInteractor(getContext());
        currencyFormatter = new CurrencyConverter();

        checkBox = (CheckBox) findViewById(R.id.check_box);
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);
        priceView = (TextView) findViewById(R.id.price);
    }

    public void setCallback(final OptionItem.OptionItemListener<Extra> callback) {
        this.callback = callback;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);

        checkBox.setEnabled(enabled);
        descriptionView.setEnabled(enabled);
        priceView.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }

    @Override
    public void bind(Extra extra, SegmentOptionsFragment.OptionGroup optionGroup) {
        // Quantity-type extras are rejected here; ExtraQuantityValueView takes those instead.
        if (!extra.allowsSingle()) {
            throw new IllegalArgumentException("The Extra parameter should be a switch type");
        }

        this.optionValue = extra;
        titleView.setText(extra.title);
        TextViewHelper.setTextOrHide(descriptionView, extra.description);

        // A null or zero price shows the free label. Other amounts are converted to the base
        // currency and formatted with its ISO code.
        if (extra.cents == null || extra.cents == 0) {
            priceView.setText(getContext().getString(R.string.ui_search_results_segmentOptions_optionFree));
        } else {
            final CurrencyDomain target = currencyManager.getBaseCurrency();
            int convertedAmount = currencyFormatter.convertAmount(extra.cents, target);
            priceView.setText(CurrencyFormatter.formatCurrencySpanned(getContext(), convertedAmount,
                target.isoCode));
        }

        // Runs first because setEnabled(true) re-enables the check box, which the mandatory branch
        // below must then switch off again.
        setEnabled(!extra.isDisabled);

        if (!extra.isDisabled) {
            // A mandatory extra keeps its check box disabled and the row unclickable, so tapping
            // cannot untick it. Only an explicit TRUE counts; null does not.
            if (Boolean.TRUE.equals(extra.isMandatory)) {
                checkBox.setEnabled(false);
                setClickable(false);
            } else {
                checkBox.setEnabled(true);
                setOnClickListener(clickListener);
            }
        }

        // Selection is applied last, so the check box reflects the group's current state after all
        // the enabling changes.
        updateSelection(optionGroup);
    }

    public Extra getOptionValue() {
        return optionValue;
    }
}
