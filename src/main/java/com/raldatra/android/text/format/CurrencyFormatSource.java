/*
 * Declares formatting an amount given in cents, with a currency code, into display text.
 */
package com.raldatra.android.text.format;

public interface CurrencyFormatSource {
    String formatCurrency(int cents, String currency);
}
