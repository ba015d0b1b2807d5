package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.feature.multi_currency.MultiCurrencyInjector;
import com.raldatra.android.feature.multi_currency.PriceConverter;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyInteractor;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.DescriptionBuilder;
import com.raldatra.android.text.TextTemplate;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.text.format.PriceFormatter;
import com.raldatra.android.util.date.DateHelper;
import com.raldatra.android.util.date.ZonedDate;
import com.raldatra.android.widget.CheckBox;
import com.raldatra.android.widget.SectionedCursorAdapter;

/**
 * Binds the rows loaded by CouponLoader; item cursor column indices follow that loader's
 * projection order (1 cents, 3 expires_at, 4 is_selected, 5 kind).
 */
final class CouponCursorAdapter extends SectionedCursorAdapter {
    private final CurrencyInteractor currencyStore;
    private final PriceConverter converter;

    public CouponCursorAdapter(Context context) {
        // "coupon_id" is passed to the sectioned base adapter as the row id column.
        super(context, "coupon_id");
        currencyStore = MultiCurrencyInjector.provideCurrencyInteractor(context);
        converter = new PriceConverter();
    }

    @Override
    public void bindItemView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Column 4 is coupon_is_selected; the footer is dimmed to half opacity when the coupon is
        // not selected.
        final boolean selected = CursorUtils.getBoolean(cursor, 4);
        final String kind = cursor.getString(5);

        // Toggle the checked state.
        holder.footer.setAlpha(selected ? 1f : 0.5f);
        holder.checkBox.setChecked(selected);

        // Column 1 is coupon_cents; the amount is converted into the currency currently chosen by
        // the user, not the coupon's stored currency column.
        final int cents = cursor.getInt(1);
        final CurrencyDomain currencyDomain = currencyStore.getCurrency();

        final int convertedCents = converter.convert(cents, currencyDomain);

        // Amount.
        holder.amount.setText(PriceFormatter.formatPrice(context, -convertedCents, currencyDomain.isoCode));
        holder.reference.setText(ProviderContract.Coupons.getKindName(context, kind));

        // Validity.
        final ZonedDate expiresAt = CursorUtils.getDate(cursor, 3);

        // Coupons expiring today get a dedicated message instead of a formatted date.
        if (DateHelper.isToday(expiresAt)) {
            holder.validity.setText(R.string.ui_coupon_availableUntilToday);
        } else {
            holder.validity.setText(TextTemplate.from(context, R.string.ui_coupon_availableUntilX)
                            .put("expirationDate", DateFormatter.formatDate(context, expiresAt))
                            .format()
            );
        }

        // Accessibility.
        final String accessibilityDescription = DescriptionBuilder.create()
                .append(TextTemplate.from(context, R.string.ui_coupon_accessibility_title)
                                .put("price", PriceFormatter.formatAccessiblePrice(context, convertedCents, currencyDomain.isoCode))
                                .format()
                )
                .append(holder.reference.getText())
                .append(holder.validity.getText())
                .toString();

        holder.checkBox.setContentDescription(accessibilityDescription);
    }

    @Override
    public void bindHeaderView(View view, Context context, Cursor cursor) {

    }

    @Override
    public long getHeaderId(Cursor cursor) {
        // Every row reports the same header id, so no section headers are produced.
        return -1;
    }

    @Override
    public View newItemView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.list_item_cart_coupon_coupon, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
        holder.footer = view.findViewById(R.id.footer);
        holder.amount = (TextView) view.findViewById(R.id.amount);
        holder.reference = (TextView) view.findViewById(R.id.reference);
        holder.validity = (TextView) view.findViewById(R.id.validity);
        view.setTag(holder);
        return view;
    }

    @Override
    public View newHeaderView(Context context, Cursor cursor, ViewGroup parent) {
        // Headers are not needed.
        return null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false lets the list ask each position whether it is enabled, since header
        // positions may exist in the sectioned adapter.
        return false;
    }

    private static class ViewHolder {
        CheckBox checkBox;
        View footer;
        TextView amount;
        TextView reference;
        TextView validity;
    }
}
