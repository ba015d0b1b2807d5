/*
 * A horizontal radio-style row for one comfort class, bound from a list of supplements. The list's
 * first element is the reference for label, description, availability and the always-displayed
 * rule. bind sums the amounts of all supplements into the price, converted to the base currency.
 * onFinishInflate must have found the child views before bind, and bind must run before
 * setEnabled, which reads the reference class. Activation and accessibility both mirror the inner
 * radio button's checked state.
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
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.http.model.Supplement;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.util.stream.IntegerSumReducer;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.widget.RadioButton;
import com.raldatra.android.widget.TextViewHelper;

import java.util.List;

public final class ComfortClassCheckableView extends LinearLayout {
    private List<Supplement> comfortClasses;
    private RadioButton radioButton;
    private int comfortIndex;
    private TextView labelView;
    private TextView priceView;
    private TextView descriptionView;

    public ComfortClassCheckableView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public static ComfortClassCheckableView inflate(final Context context, final ViewGroup parent) {
        return (ComfortClassCheckableView) LayoutInflater.from(context)
            .inflate(R.layout.list_item_comfort_class, parent, false);
    }

    public void bind(final List<Supplement> comfortClasses, int comfortIndex) {
        this.comfortClasses = comfortClasses;
        this.comfortIndex = comfortIndex;

        // Sums the value Supplement.CENTS_EXTRACTOR yields for every supplement, starting from 0.
        // An empty list gives 0, but the reference lookup below then throws on get(0).
        final int totalAmount = Stream.of(comfortClasses)
            .map(Supplement.CENTS_EXTRACTOR)
            .reduce(0, IntegerSumReducer.SUM);

        final Supplement comfortClass = getReferenceComfortClass();
        boolean available = comfortClass.available;

        setClickable(available);
        setFocusable(available);
        setEnabled(available);
        labelView.setText(comfortClass.title);
        TextViewHelper.setTextOrHide(descriptionView, comfortClass.description);

        // The price text stays null, which hides the price view, when the class is available but
        // the total is 0. An unavailable class shows the unavailable message instead of a price.
        CharSequence priceText = null;
        if (!available) {
            priceText = getContext().getString(R.string.ui_search_results_comfortClassUnavailable);
        } else if (totalAmount != 0) {
            final CurrencyDomain target = CurrencyFactory.createCurrencyListInteractor(
                getContext()).getBaseCurrency();
            final CurrencyConverter currencyConverter = new CurrencyConverter();

            priceText = CurrencyFormatter.formatCurrencySpanned(getContext(),
                currencyConverter.convertAmount(totalAmount, target), target.isoCode);
        }
        TextViewHelper.setTextOrHide(priceView, priceText);

        // Not clickable when the supplement is always displayed for this comfort index
        setClickable(!getReferenceComfortClass().isAlwaysDisplayedFor(comfortIndex));
    }

    public Supplement getReferenceComfortClass() {
        // Requires a non-empty list; get(0) throws IndexOutOfBoundsException otherwise.
        return comfortClasses.get(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        radioButton = (RadioButton) findViewById(R.id.radio);
        labelView = (TextView) findViewById(R.id.comfort_class_label);
        priceView = (TextView) findViewById(R.id.comfort_class_price);
        descriptionView = (TextView) findViewById(R.id.comfort_class_description);
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services are told this row is a RadioButton carrying the inner radio's
        // checked state.
        event.setClassName(android.widget.RadioButton.class.getName());
        event.setChecked(radioButton.isChecked());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(android.widget.RadioButton.class.getName());
        info.setCheckable(true);
        info.setChecked(radioButton.isChecked());
    }

    @Override
    public void setActivated(final boolean activated) {
        super.setActivated(activated);
        // Activation is how selection reaches the row: activating it checks the radio, and
        // deactivating unchecks it.
        radioButton.setChecked(activated);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        descriptionView.setEnabled(enabled);
        labelView.setEnabled(enabled);
        // The radio stays disabled whenever the reference class is always displayed for this
        // index, even if the row itself is enabled.
        radioButton.setEnabled(enabled && !getReferenceComfortClass().isAlwaysDisplayedFor(comfortIndex));
        priceView.setEnabled(enabled);
    }

    @Override
    public void setOrientation(final int orientation) {
        // Ignores the requested orientation and always lays out horizontally.
        super.setOrientation(HORIZONTAL);
    }
}
