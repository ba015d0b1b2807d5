/*
 * Binds the views of one currency row. It shows the label, marks the selected row with a visible
 * check and bold text, and forwards taps on the whole row to its presenter.
 */
package com.raldatra.android.feature.multi_currency;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatra.android.R;

public class CurrencyItemLayout implements CurrencyItemView, View.OnClickListener {

    final TextView labelView;
    final ImageView checkView;
    final RelativeLayout rootView;

    private CurrencyItemPresenter presenter;

    public CurrencyItemLayout(View itemView) {
        labelView = (TextView) itemView.findViewById(R.id.currency_label);
        checkView = (ImageView) itemView.findViewById(R.id.currency_label_selected);
        rootView = (RelativeLayout) itemView.findViewById(R.id.currency_item);
        // The row root, not the label, receives taps. setPresenter must run before the first tap,
        // because onClick calls the presenter directly.
        rootView.setOnClickListener(this);
    }

    @Override
    public void showUnselected() {
        // INVISIBLE rather than GONE keeps the check's space in the layout while it is hidden.
        checkView.setVisibility(View.INVISIBLE);
        labelView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public void showSelected() {
        checkView.setVisibility(View.VISIBLE);
        labelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public void showLabel(String label) {
        labelView.setText(label);
    }

    public void setPresenter(CurrencyItemPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.onClick();
    }
}
