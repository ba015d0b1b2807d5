/*
 * Holds the row last bound to one item view, renders that row's label and selection state, and
 * hands the row to the selection callback on a tap.
 */
package com.raldatra.android.feature.multi_currency;

class CurrencyItemPresenter {

    private final CurrencyItemView view;
    private CurrencyRow currency;
    rx.functions.Action1<CurrencyRow> onSelected;

    CurrencyItemPresenter(CurrencyItemView view) {
        this.view = view;
    }

    public void bind(CurrencyRow currencyRow) {
        currency = currencyRow;
        view.showLabel(currencyRow.label);

        if (currencyRow.selected) {
            view.showSelected();
        } else {
            view.showUnselected();
        }
    }

    public void onClick() {
        // Passes the most recently bound row, so a recycled view reports the row it currently
        // shows. onSelected must be set before any tap.
        onSelected.call(currency);
    }

    void setOnSelected(rx.functions.Action1<CurrencyRow> action) {
        onSelected = action;
    }

}
