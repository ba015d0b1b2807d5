/*
 * A list row for an extra that can be taken in a quantity: a check box shows whether it is
 * selected, and a QuantityPicker sets how many. bind fills the title, description, price and
 * picker limits from the Extra. updateSelection then reads the group's selection map to set the
 * checked state and picker value. Row clicks and picker changes go to the QuantityCallback, picker
 * changes only while the row is checked. Child views and currency helpers are looked up in
 * onFinishInflate, so the view must be inflated before bind.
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
import com.raldatra.android.widget.QuantityPicker;
import com.raldatra.android.widget.TextViewHelper;

/**
 * A {@link android.view.View} that renders an extra option, handling quantity selection through a
 * {@link com.raldatra.android.widget.QuantityPicker} widget.
 */
public final class ExtraQuantityValueView extends LinearLayout implements OptionItem<Extra> {

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (callback != null) {
                callback.onItemClick(optionValue);
            }
        }
    };

    private final QuantityPicker.QuantityChangedListener quantityListener = new QuantityPicker.QuantityChangedListener() {
        @Override
        public void onQuantityChanged(final QuantityPicker picker, final int oldVal, final int newVal) {
            // Picker changes on an unchecked row are not reported, so the callback only hears
            // quantities for selected extras.
            if (callback != null && isChecked()) {
                callback.onQuantityChanged(optionValue, newVal);
            }
        }
    };

    private CurrencyStore currencyManager;
    private CurrencyConverter currencyFormatter;
    private Extra optionValue;
    private QuantityCallback callback;
    private QuantityPicker stepPicker;

    private CheckBox checkBox;
    private TextView priceView;
    private TextView descriptionView;
    private TextView titleView;

    public ExtraQuantityValueView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public static ExtraQuantityValueView inflate(final Context context, final ViewGroup parent,
                                                 final QuantityCallback callback) {
        ExtraQuantityValueView result = (ExtraQuantityValueView) LayoutInflater.from(context).inflate(
            R.layout.list_item_extra_quantity_value, parent, false
        );
        result.setCallback(callback);
        return result;
    }

    @Override
    public void updateSelection(final SegmentOptionsFragment.OptionGroup optionGroup) {
        // Selection is keyed by the extra's value; no entry means unchecked.
        final ExtraValue selection = optionGroup.extrasSelection.get(optionValue.value);

        // Checked when the selection is flagged selected or carries a count above 0. A count of 0
        // with no selected flag counts as unchecked.
        final boolean checked = (selection != null && ((selection.selected != null &&
            selection.selected) || (selection.count != null && selection.count > 0)));

        checkBox.setChecked(checked);
        // This runs after bind's setEnabled call, so the picker ends up enabled only for a
        // checked, non-disabled extra.
        stepPicker.setEnabled(!optionValue.isDisabled && checked);
        stepPicker.setClickable(checked);

        // The quantity comes from the selection's count, then the extra's default, then 1. For
        // example, no selection and defaultQuantity 3 gives 3.
        int newValue = 1;
        if (selection != null && selection.count != null) {
            newValue = selection.count;
        } else if (optionValue.defaultQuantity != null) {
            newValue = optionValue.defaultQuantity;
        }

        stepPicker.setValue(newValue);
        priceView.setActivated(checked);
        // Dims the picker to half opacity while unchecked.
        stepPicker.setAlpha(checked ? 1.f : 0.5f);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void bind(final Extra extra, final SegmentOptionsFragment.OptionGroup optionGroup) {
        // Only non-switch extras belong here, so extras where allowsSingle holds are rejected;
        // ExtraValueView accepts exactly those.
        if (extra != null && extra.allowsSingle()) {
            throw new IllegalArgumentException("The Extra parameter should not be a switch type");
        }

        this.optionValue = extra;
        titleView.setText(extra.title);
        TextViewHelper.setTextOrHide(descriptionView, extra.description);

        // The minimum is raised to at least 1, so an extra with min 0 still starts the picker at
        // 1.
        stepPicker.setMinValue(Math.max(extra.min, 1));
        stepPicker.setMaxValue(extra.max);

        // A null or zero price shows the free label. Otherwise the amount is converted to the base
        // currency and formatted with that currency's ISO code.
        if (extra.cents == null || extra.cents == 0) {
            priceView.setText(getContext().getString(R.string.ui_search_results_segmentOptions_optionFree));
        } else {
            final CurrencyDomain target = currencyManager.getBaseCurrency();
            int convertedAmount = currencyFormatter.convertAmount(extra.cents, target);
            priceView.setText(CurrencyFormatter.formatCurrencySpanned(getContext(), convertedAmount,
                target.isoCode));
        }

        // && binds tighter than ||, so a disabled extra alone is enough to lock the check box and
        // the row.
        if (extra.allowsSingle() && extra.isMandatory == Boolean.TRUE || extra.isDisabled) {
            checkBox.setEnabled(false);
            setClickable(false);
        } else {
            checkBox.setEnabled(true);
            setOnClickListener(clickListener);
        }

        // Must precede updateSelection, which narrows the picker's enabled state set here.
        setEnabled(!extra.isDisabled);
        updateSelection(optionGroup);
    }

    public Extra getOptionValue() {
        return optionValue;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        currencyManager = CurrencyFactory.createCurrencyListInteractor(getContext());
        currencyFormatter = new CurrencyConverter();

        checkBox = (CheckBox) findViewById(R.id.check_box);
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);
        stepPicker = (QuantityPicker) findViewById(R.id.step);
        stepPicker.setOnQuantityChangedListener(quantityListener);
        priceView = (TextView) findViewById(R.id.price);
    }

    public void setCallback(final QuantityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);

        checkBox.setEnabled(enabled);
        descriptionView.setEnabled(enabled);
        stepPicker.setEnabled(enabled);
        priceView.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }

    @Override
    public ExtraQuantityValueView getView() {
        return this;
    }

    public interface QuantityCallback extends OptionItemListener<Extra> {
        void onQuantityChanged(final Extra extra, final Integer quantity);
    }
}
