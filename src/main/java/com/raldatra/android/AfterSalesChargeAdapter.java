/*
 * Shows a sectioned cursor of after-sales charges as list rows, each with a checkbox, a price, a
 * title and a subtitle. newContentView inflates a row and stores a ViewHolder as the view's tag.
 * bindContentView reads that holder back and fills it from cursor columns 1 to 4. Section headers
 * are empty SectionHeaderViews hidden from accessibility, and row ids are hashed from the text in
 * column 0.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.text.SemicolonJoiner;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.widget.CheckBox;
import com.raldatra.android.widget.SectionCursorAdapter;
import com.raldatra.android.widget.SectionHeaderView;

public final class AfterSalesChargeAdapter extends SectionCursorAdapter {

    public AfterSalesChargeAdapter(Context context) {
        super(context, "after_sales_charge_id");
    }

    @Override
    public void bindContentView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Column 3 holds the checked flag. An unchecked row shows its price at half opacity.
        final boolean checked = CursorUtils.getBoolean(cursor, 3);

        holder.priceView.setAlpha(checked ? 1 : 0.5f);
        holder.checkBox.setChecked(checked);

        // Column 1 is the amount and column 2 the currency code; the formatter receives them as a
        // pair.
        final int amount = cursor.getInt(1);
        final String currency = cursor.getString(2);

        holder.priceView.setText(CurrencyFormatter.formatCurrencySpanned(context, amount, currency));
        holder.titleView.setText(cursor.getString(4));
        // The description is built from the views' current text, so it must follow the setText
        // calls above. The subtitle is not set in this method, so it adds whatever text that view
        // already holds.
        holder.checkBox.setContentDescription(
                SemicolonJoiner.create().append(holder.titleView.getText()).append(holder.subtitleView.getText()).append(holder.priceView.getText()).toString()
        );
    }

    @Override
    public void bindHeaderView(View view, Context context, Cursor cursor) {
        // Do nothing.
    }

    @Override
    public long getCursorItemId(Cursor cursor) {
        // The fixed prefix is hashed together with the column 0 text, so equal column 0 values
        // always give equal row ids.
        return ObjectUtils.hashCodeOrZero("AfterSalesCharges" + cursor.getString(0));
    }

    @Override
    public View newContentView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.list_item_after_sales_charge, parent, false);
        final ViewHolder holder = new ViewHolder();

        holder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
        holder.priceView = (TextView) view.findViewById(R.id.price);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.subtitleView = (TextView) view.findViewById(R.id.subtitle);

        view.setTag(holder);

        return view;
    }

    @Override
    public View newHeaderView(Context context, Cursor cursor, ViewGroup parent) {
        final SectionHeaderView headerView = new SectionHeaderView(context);
        // 2 is ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip the blank
        // header.
        androidx.core.view.ViewCompat.setImportantForAccessibility(headerView, 2);
        return headerView;
    }

    /**
     * Holds a row's child views once, so binding does not repeat findViewById for every row.
     */
    private static class ViewHolder {

        CheckBox checkBox;
        TextView priceView;
        TextView titleView;
        TextView subtitleView;

    }
}
