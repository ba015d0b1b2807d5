/*
 * Fills %{name} placeholders in a string or plural resource with values. put stores values under
 * the wrapped key, then build copies the template into a SpannableStringBuilder and replaces each
 * key's occurrences in turn. Numbers are formatted for the context's locale with a NumberFormat
 * created the first time one is needed.
 */
package com.raldatra.android.text;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.raldatra.android.util.LocaleUtils;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public final class PlaceholderText {

    private final Locale locale;

    private final String template;

    /**
     * Keys are stored with the %{...} wrapper, and putting the same key twice keeps the last
     * value. The map's iteration order decides the order in which replacements run.
     */
    private final Map<String, Object> values;

    private NumberFormat numberFormat;

    private PlaceholderText(Locale locale, String template) {
        this.locale = locale;
        this.template = template;
        values = new ArrayMap<>();
    }

    public static PlaceholderText fromResource(Context context, int resId) {
        return new PlaceholderText(LocaleUtils.getLocale(context), context.getString(resId));
    }

    public static PlaceholderText fromPlurals(Context context, int resId, int number) {
        return new PlaceholderText(LocaleUtils.getLocale(context), context.getResources().getQuantityString(resId, number));
    }

    private static void replaceAllOccurrences(Editable text, CharSequence source, CharSequence target) {
        // The search resumes after the inserted text, so a value that contains its own key is not
        // replaced again. For example, key %{a} with value "%{a}!" gives one replacement per
        // original occurrence.
        for (int start = 0, index; (index = TextUtils.indexOf(text, source, start)) >= 0; ) {
            text.replace(index, index + source.length(), target);
            start = index + target.length();
        }
    }

    private CharSequence formatValue(Object value) {
        // CharSequence values are inserted as is, so their spans carry into the builder.
        if (value instanceof CharSequence) {
            return (CharSequence) value;
        }
        if (value instanceof Number) {
            if (numberFormat == null) {
                numberFormat = NumberFormat.getNumberInstance(locale);
            }
            return numberFormat.format(value);
        }

        // Any other object, including null, goes through String.valueOf, so null becomes "null".
        return String.valueOf(value);
    }

    /**
     * Each call starts again from the template, so build can be called repeatedly after further
     * puts.
     */
    public CharSequence build() {
        final SpannableStringBuilder builder = new SpannableStringBuilder(template);

        for (final Map.Entry<String, Object> entry : values.entrySet()) {
            replaceAllOccurrences(builder, entry.getKey(), formatValue(entry.getValue()));
        }

        return builder;
    }

    public String format() {
        return build().toString();
    }

    public PlaceholderText put(String key, Object value) {
        values.put("%{" + key + "}", value);
        return this;
    }
}
