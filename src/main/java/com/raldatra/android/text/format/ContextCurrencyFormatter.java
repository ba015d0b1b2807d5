package com.raldatra.android.text.format;

import android.content.Context;

/**
 * An implementation of {@link CurrencyFormatSource} holding a reference to a {@link Context}.
 */
public class ContextCurrencyFormatter implements CurrencyFormatSource {
    /**
     * ContextCurrencyFormatter: the formatting locale is read from this context on every call.
     */
    private final Context context;

    public ContextCurrencyFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String formatCurrency(int cents, String currency) {
        return CurrencyFormatter.formatCurrency(context, cents, currency);
    }
}
