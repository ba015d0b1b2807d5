package com.raldatra.android.text.format;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.ObjectUtils;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Formats amounts of money for display, reusing one NumberFormat per app locale across all
 * callers.
 */
public final class CurrencyFormatter {

    private static final Spanned EMPTY_TEXT = new SpannedString("");

    private static Locale cachedLocale;
    private static NumberFormat cachedFormat;

    private CurrencyFormatter() {
    }

    /**
     * @param cents the amount in cents.
     * @param currency the currency code.
     * @return a String representation of the amount in the given currency.
     */
    public static String formatCurrency(Context context, int cents, String currency) {
        // The cached format is shared and mutated below, so the locale check, the setters and the
        // format call must all run under the same lock.
        synchronized (CurrencyFormatter.class) {
            Locale locale = LocaleUtils.getLocale(context);
            if (!ObjectUtils.equal(cachedLocale, locale)) {
                cachedLocale = locale;
                cachedFormat = NumberFormat.getCurrencyInstance(cachedLocale);
            }

            // These are set on every call because setCurrency may change the fraction digits of
            // the shared instance, and a previous call's setting would otherwise leak into this
            // one.
            cachedFormat.setMinimumFractionDigits(2);
            cachedFormat.setMaximumFractionDigits(2);
            cachedFormat.setCurrency(Currency.getInstance(currency));

            String s;
            if (!currency.equals("JPY")) { // Japanese Yen has no fractions, so don't divide the amount.
                // The sign is stripped here and prepended below, so -1234 cents gives "-" followed
                // by the formatted 12.34 whatever the locale's own negative pattern is.
                s = cachedFormat.format(Math.abs(cents) / 100.0);
            } else {
                s = cachedFormat.format(Math.abs(cents));
            }

            if (cents < 0) {
                s = '-' + s;
            }
            return s;
        }
    }

    /**
     * @param cents the amount in cents.
     * @param currency the currency code.
     * @return a styled representation of the amount in the given currency.
     */
    public static Spanned formatCurrencySpanned(Context context, int cents, String currency) {
        String formatted = formatCurrency(context, cents, currency);
        // The empty instance is shared, so callers must not try to modify it.
        if (TextUtils.isEmpty(formatted)) {
            return EMPTY_TEXT;
        }

        int len = formatted.length();

        // Look for the last digit of the number.
        int lastDigit = -1;
        for (int i = len - 1; i >= 0; i--) {
            char c = formatted.charAt(i);
            if (c >= '0' && c <= '9') {
                lastDigit = i;
                break;
            }
        }

        SpannableStringBuilder span = new SpannableStringBuilder(formatted);

        // Make the decimal separator and the fraction digits smaller.
        // The system currency formatter appends two digits after the separator.
        if (lastDigit >= 2) {
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.85f);
            span.setSpan(sizeSpan, lastDigit - 2, lastDigit + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Look for a non breaking space, that delimitates the currency and the number.
        int separator = -1;
        // The scan stops at the first digit, so only a space between a leading symbol and the
        // number is found.
        for (int i = 0; i < len; i++) {
            char c = formatted.charAt(i);
            if (!(c >= '0' && c <= '9')) {
                if (c == '\u00A0') {
                    separator = i;
                    break;
                }
            } else {
                break;
            }
        }

        // No non breaking space before the number, we check if there is one after it.
        if (separator == -1) {
            // This scans backwards and stops at the last digit, so only a space after the number
            // is found, never one used as a grouping separator inside it.
            for (int i = len - 1; i >= 0; i--) {
                char c = formatted.charAt(i);
                if (c >= '0' && c <= '9') {
                    break;
                } else if (c == '\u00A0') {
                    separator = i;
                    break;
                }
            }
        }

        // Shrink the separator.
        if (separator >= 0) {
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
            span.setSpan(sizeSpan, separator, separator + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return span;
    }
}
