/*
 * Joins non-empty values with a delimiter between them, optionally wrapped in a prefix and suffix,
 * with an optional text to return when nothing was appended. The inner StringBuilder is created on
 * the first non-empty append, already holding the prefix; the suffix is added only while toString
 * runs, so appending can go on afterwards.
 */
package com.raldatra.android.util;

import static com.raldatra.android.util.ObjectUtils.checkNotNullWithMessage;

import android.text.TextUtils;

public final class DelimitedStringBuilder {
    public static DelimitedStringBuilder of(CharSequence delimiter) {
        return new DelimitedStringBuilder(delimiter, null, null);
    }

    public static DelimitedStringBuilder ofWithAffixes(CharSequence delimiter,
                                                       CharSequence prefix,
                                                       CharSequence suffix) {
        return new DelimitedStringBuilder(delimiter, prefix, suffix);
    }

    private final String delimiter, prefix, suffix;
    private StringBuilder builder;
    private String emptyValue;

    private DelimitedStringBuilder(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        this.delimiter = checkNotNullWithMessage(delimiter, "The delimiter must not be null")
                .toString();
        this.prefix = prefix != null ? prefix.toString() : "";
        this.suffix = suffix != null ? suffix.toString() : "";
    }

    public DelimitedStringBuilder append(final CharSequence value) {
        // Null and empty values are skipped, so no doubled delimiters appear; e.g. with delimiter
        // comma-space, prefix [ and suffix ], appending a, an empty value and b gives [a, b].
        if (!TextUtils.isEmpty(value)) {
            if (builder != null) {
                builder.append(delimiter);
            } else {
                builder = new StringBuilder(prefix);
            }

            builder.append(value);
        }

        return this;
    }

    public int length() {
        // Mirrors toString without building the string: emptyValue's length, else prefix plus
        // suffix, else builder plus suffix.
        return builder == null ? emptyValue != null ? emptyValue.length()
                : prefix.length() + suffix.length()
                : builder.length() + suffix.length();
    }

    public DelimitedStringBuilder setEmptyValue(String emptyValue) {
        this.emptyValue = checkNotNullWithMessage(emptyValue, "The empty value must not be null");
        return this;
    }

    @Override
    public String toString() {
        if (builder == null) {
            // With nothing appended, an emptyValue set earlier wins over prefix plus suffix.
            return emptyValue == null ? prefix + suffix : emptyValue;
        }

        if (suffix.equals("")) {
            return builder.toString();
        }

        int length = builder.length();
        String stringValue = builder.append(suffix).toString();

        // Removes the suffix from the builder for future use before returning the
        // complete string value.
        builder.setLength(length);

        return stringValue;
    }
}
