/*
 * Binds coupon rows to list items that show a selection checkbox, a formatted amount, a kind label
 * and an expiry line, plus a spoken description built from those same texts. newContentView
 * inflates each row once and stores a ViewHolder of its child views as the view's tag, and
 * bindContentView reads that tag back, so bound views must come from newContentView. Cursor
 * columns are read by position: indices 1, 3, 4 and 5 line up with cents, expiry, selected flag
 * and kind in CouponLoader's projection. No header rows are produced.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SemicolonJoiner;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.util.date.DateComparisons;
import com.raldatra.android.util.date.Instant;
import com.raldatra.android.widget.CheckBox;
import com.raldatra.android.widget.SectionCursorAdapter;

final class CouponCursorAdapter extends SectionCursorAdapter {
    /**
     * Asked for the base currency on every bind, so a change of base currency shows the next time
     * rows are rebound.
     */
    private final CurrencyStore currencyStore;
    private final CurrencyConverter converter;

    public CouponCursorAdapter(Context context) {
        super(context, "coupon_id");
        currencyStore = CurrencyFactory.createCurrencyListInteractor(context);
        converter = new CurrencyConverter();
    }

    @Override
    public void bindContentView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Column 4 is the selected flag; an unselected row keeps the checkbox unchecked and fades
        // the footer to half opacity.
        final boolean selected = CursorUtils.getBoolean(cursor, 4);
        final String kind = cursor.getString(5);

        // Toggle the checked state.
        holder.footer.setAlpha(selected ? 1f : 0.5f);
        holder.checkBox.setChecked(selected);

        final int cents = cursor.getInt(1);
        final CurrencyDomain currencyDomain = currencyStore.getBaseCurrency();

        // The stored cents go through the converter together with the base currency, and both the
        // visible amount and the spoken price use this converted value.
        final int convertedCents = converter.convertAmount(cents, currencyDomain);

        // Amount.
        holder.amount.setText(CurrencyFormatter.formatCurrency(context, -convertedCents, currencyDomain.isoCode));
        holder.reference.setText(ProviderContract.Coupons.kindLabel(context, kind));

        // Validity.
        final Instant expiresAt = CursorUtils.getInstant(cursor, 3);

        // An expiry falling today gets a fixed string; any other day fills the expirationDate
        // placeholder with the long month-day form of the column 3 instant.
        if (DateComparisons.isToday(expiresAt)) {
            holder.validity.setText(R.string.ui_coupon_availableUntilToday);
        } else {
            holder.validity.setText(PlaceholderText.fromResource(context, R.string.ui_coupon_availableUntilX)
                            .put("expirationDate", DateFormatter.formatLongMonthDay(context, expiresAt))
                            .format()
            );
        }

        // Accessibility.
        final String accessibilityDescription = SemicolonJoiner.create()
                .append(PlaceholderText.fromResource(context, R.string.ui_coupon_accessibility_title)
                                .put("price", CurrencyFormatter.formatCurrency(context, convertedCents, currencyDomain.isoCode))
                                .format()
                )
                .append(holder.reference.getText())
                .append(holder.validity.getText())
                .toString();

        // The description reads the holder's texts back, so it must be built after the setText
        // calls above for the kind and validity to match what is shown.
        holder.checkBox.setContentDescription(accessibilityDescription);
    }

    @Override
    public void bindHeaderView(View view, Context context, Cursor cursor) {

    }

    @Override
    public long getCursorItemId(Cursor cursor) {
        // Every content row reports the same id, -1.
        return -1;
    }

    @Override
    public View newContentView(Context context, Cursor cursor, ViewGroup parent) {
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
        // Returning false makes the list ask per position whether a row is enabled instead of
        // treating every row as enabled.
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
