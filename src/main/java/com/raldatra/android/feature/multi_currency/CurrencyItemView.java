/*
 * Display operations a currency row presenter drives on its view.
 */
package com.raldatra.android.feature.multi_currency;

public interface CurrencyItemView {

    void showUnselected();

    void showSelected();

    void showLabel(String label);

}
