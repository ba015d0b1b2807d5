/*
 * A list row for choosing one Price2 zone option, shown as a radio-style item. create inflates the
 * layout and sets the listener. onFinishInflate looks up the child views and builds the currency
 * store and converter, so bind only works on an inflated view. bind stores the option, fills in
 * the image or title, the description and a price converted to the base currency, sets the enabled
 * state, and then calls updateSelection, which checks the radio when the option's value equals the
 * group's zoneId. Clicks on the row report the bound option, and accessibility presents the row as
 * a radio button.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.SegmentOptionsFragment;
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.http.model.Price2;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.widget.RadioButton;
import com.raldatra.android.widget.TextAppearanceHelper;
import com.raldatra.android.widget.TextViewHelper;

public final class ZoneValueView extends LinearLayout implements OptionItem<Price2> {
    private RadioButton radioButton;
    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView priceView;
    private CurrencyStore currencyStore;
    private CurrencyConverter converter;

    private Price2 optionValue;
    private OptionItemListener<Price2> callback;

    /**
     * Sends the option from the latest bind call, or null if bind has not run yet; nothing happens
     * when no callback is set.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onItemClick(optionValue);
            }
        }
    };

    public ZoneValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new instance that inflates the {@code R.layout.list_item_zone_value} view layout.
     *
     * @param context the current {@code Context}.
     * @param parent the parent {@code ViewGroup}.
     * @param callback the callback to notify when selecting the option.
     * @return a new ZoneValueView.
     */
    public static ZoneValueView create(Context context, ViewGroup parent, OptionItemListener<Price2> callback) {
        final ZoneValueView view = (ZoneValueView) LayoutInflater.from(context).inflate(
                R.layout.list_item_zone_value, parent, false);
        view.setCallback(callback);

        return view;
    }

    @Override
    public void updateSelection(SegmentOptionsFragment.OptionGroup optionGroup) {
        // bind must have run first because optionValue is dereferenced here; a null zoneId just
        // reads as unselected, since equals returns false for null.
        final boolean isSelected = optionValue.value.equals(optionGroup.zoneId);
        radioButton.setChecked(isSelected);
        priceView.setActivated(isSelected);
    }

    @Override
    public void bind(Price2 option, SegmentOptionsFragment.OptionGroup optionGroup) {
        this.optionValue = option;

        String title = null;

        // Set the image
        int icon = option.getDrawableRes();
        // A drawable id of 0 means there is no icon, so the title text is shown with the normal
        // subtitle style. With an icon, title stays null, which hides the title view, and the
        // description gets the large style.
        if (icon != 0) {
            imageView.setImageResource(icon);
            imageView.setVisibility(VISIBLE);
            TextAppearanceHelper.setTextAppearanceCompat(descriptionView, R.style.TextAppearance_ItemView_Subtitle_Large);
        } else {
            imageView.setVisibility(GONE);
            title = option.title;
            TextAppearanceHelper.setTextAppearanceCompat(descriptionView, R.style.TextAppearance_ItemView_Subtitle);
        }

        // Set the title
        TextViewHelper.setTextOrHide(titleView, title);

        // Set the description
        TextViewHelper.setTextOrHide(descriptionView, option.description);

        // Set the content description
        imageView.setContentDescription(option.getIdentifier());

        // Set the price
        Spanned formattedPrice = null;
        final Integer cents = option.cents;
        // A null or zero amount leaves formattedPrice null, which hides the price view. Otherwise
        // the cents are converted to the store's base currency and formatted with that currency's
        // ISO code, so the shown currency can differ from the option's own.
        if (cents != null && cents != 0) {
            CurrencyDomain baseCurrency = currencyStore.getBaseCurrency();
            final int amount = converter.convertAmount(option.cents, baseCurrency);
            formattedPrice = CurrencyFormatter.formatCurrencySpanned(getContext(), amount, baseCurrency.isoCode);
        }
        TextViewHelper.setTextOrHide(priceView, formattedPrice);

        // Disabled options go through the setEnabled override, which passes the state on to the
        // radio, image, title, description and price views.
        setEnabled(!option.isDisabled);
        updateSelection(optionGroup);
    }

    public Price2 getOptionValue() {
        return optionValue;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Built here, after inflation, so bind can use them; a ZoneValueView built without
        // inflating the layout has them null.
        currencyStore = CurrencyFactory.createCurrencyListInteractor(getContext());
        converter = new CurrencyConverter();

        radioButton = (RadioButton) findViewById(R.id.radio);
        // The radio only shows state: it takes no clicks, so taps go to the row's listener, and
        // with state saving off its checked state comes only from updateSelection.
        radioButton.setClickable(false);
        radioButton.setSaveEnabled(false);

        imageView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);
        priceView = (TextView) findViewById(R.id.price);

        setOnClickListener(clickListener);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports the whole row as a radio button carrying the inner radio's checked state, so
        // accessibility services treat the row as one selectable item.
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

    /**
     * Replaces any earlier listener; passing null stops click reporting.
     */
    public void setCallback(OptionItemListener<Price2> callback) {
        this.callback = callback;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        radioButton.setEnabled(enabled);
        imageView.setEnabled(enabled);
        titleView.setEnabled(enabled);
        descriptionView.setEnabled(enabled);
        priceView.setEnabled(enabled);
    }
}
