/*
 * Displays a coupon summary row whose content depends on three state fields (expanded, amount,
 * warningShown). Each setter changes one field and asks for a rebind only when the value really
 * changes. createContentView inflates the row and stores a ViewHolder as the view tag, and
 * bindView reads that holder back. On each bind, bindView either formats the amount in the base
 * currency from CurrencyStore or shows a "choose coupon" prompt.
 */
package com.raldatra.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.widget.ExpandableIndicator;
import com.raldatra.android.widget.NullItemAdapter;
import com.raldatra.android.widget.SectionHeaderView;
import com.raldatra.android.widget.TextAppearanceHelper;

final class CartCouponSummaryAdapter extends NullItemAdapter {
    private static class ViewHolder {

        TextView amount;
        ExpandableIndicator expandableIndicator;
        TextView warning;
    }

    private boolean expanded;
    /**
     * A value above zero is treated as an applied coupon and is converted and shown as a price.
     * Zero or any negative value shows the choose prompt instead.
     */
    private int amount;
    private boolean warningShown;

    private final CurrencyStore currencyInteractor;
    private final CurrencyConverter priceConverter;

    public CartCouponSummaryAdapter(Context context) {
        super(context);
        this.currencyInteractor = CurrencyFactory.createCurrencyListInteractor(context);
        this.priceConverter = new CurrencyConverter();
    }

    @Override
    public long getItemIdAt(int position) {
        // Every position reports the same id, -1, so items carry no distinct ids.
        return -1L;
    }

    @Override
    public View createHeaderView(Context context, int type, ViewGroup parent) {
        return new SectionHeaderView(context);
    }

    /**
     * Left empty, so the SectionHeaderView keeps whatever it shows after construction.
     */
    @Override
    public void bindHeaderView(View view, Context context, int position) {
    }

    @Override
    public View createContentView(Context context, int type, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.list_item_cart_coupon_summary, parent, false);

        final ViewHolder holder = new ViewHolder();
        holder.amount = (TextView) view.findViewById(R.id.amount);
        holder.expandableIndicator = (ExpandableIndicator) view.findViewById(R.id.arrow);
        // Sets the indicator from the current state when the view is built. Later changes arrive
        // through the one-argument setExpanded call in bindView.
        holder.expandableIndicator.setExpanded(expanded, false);
        holder.warning = (TextView) view.findViewById(R.id.warning);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, int position) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.expandableIndicator.setExpanded(expanded);

        CharSequence amountText;
        int amountTextStyle;

        if (amount > 0) {
            final CurrencyDomain currency = currencyInteractor.getBaseCurrency();
            // The converted amount is negated so the coupon reads as a deduction. For example, an
            // amount of 500 is first converted by priceConverter for the base currency, then
            // formatted as the negative of that result with the currency's ISO code.
            amountText = CurrencyFormatter.formatCurrency(context, -priceConverter.convertAmount(amount, currency), currency.isoCode);
            amountTextStyle = R.style.TextAppearance_ItemView_Price;
        } else {
            amountText = context.getString(R.string.ui_coupon_choose);
            amountTextStyle = R.style.TextAppearance_ItemView_Help;
        }

        // Visibility and text appearance are set on every bind, so a recycled view never keeps the
        // state from a previous bind.
        holder.amount.setVisibility(View.VISIBLE);
        holder.warning.setVisibility(warningShown ? View.VISIBLE : View.GONE);
        holder.amount.setText(amountText);
        TextAppearanceHelper.setTextAppearanceCompat(holder.amount, amountTextStyle);
    }

    /**
     * Returning early when nothing changed avoids a needless notifyDataSetChanged. The same
     * pattern holds in setAmount and setWarningShown.
     */
    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            notifyDataSetChanged();
        }
    }

    public void setAmount(int amount) {
        if (this.amount != amount) {
            this.amount = amount;
            notifyDataSetChanged();
        }
    }

    public void setWarningShown(boolean warningShown) {
        if (this.warningShown != warningShown) {
            this.warningShown = warningShown;
            notifyDataSetChanged();
        }
    }
}
