/*
 * Joins non-empty pieces of styled text with a delimiter and wraps the result in a prefix and
 * suffix. append accumulates into one builder, and build returns a fresh copy each time, so the
 * joiner can keep growing after a build.
 */
package com.raldatra.android.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

public final class SpanJoiner {

    private final CharSequence delimiter;
    private final CharSequence prefix;
    private final CharSequence suffix;

    private SpannableStringBuilder builder;
    private CharSequence emptyText;

    private SpanJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        this.delimiter = ObjectUtils.checkNotNullWithMessage(delimiter, "The delimiter must not be null");
        this.prefix = prefix == null ? "" : prefix;
        this.suffix = suffix == null ? "" : suffix;
    }

    public static SpanJoiner withDelimiter(CharSequence delimiter) {
        return new SpanJoiner(delimiter, null, null);
    }

    /**
     * Null and empty pieces are skipped, which avoids doubled delimiters: append("a"), append(""),
     * append("b") with ", " builds "a, b". The first piece that is kept creates the builder,
     * seeded with the prefix.
     */
    public SpanJoiner append(CharSequence newString) {
        if (!TextUtils.isEmpty(newString)) {
            if (builder != null) {
                builder.append(delimiter);
            } else {
                builder = new SpannableStringBuilder(prefix);
            }
            builder.append(newString);
        }
        return this;
    }

    public Spanned build() {
        if (builder == null) {
            // When nothing was ever appended, the result is just the prefix followed by the
            // suffix.
            return emptyText != null ? new SpannableStringBuilder(emptyText) : new SpannableStringBuilder(prefix).append(suffix);
        } else if (suffix.equals("")) {
            return new SpannableStringBuilder(builder);
        } else {
            int initialLength = builder.length();
            SpannableStringBuilder result = new SpannableStringBuilder(builder.append(suffix));
            // reset value in order to avoid repeated suffix additions
            builder.delete(initialLength, builder.length());
            return result;
        }
    }

    @Override
    public String toString() {
        return build().toString();
    }
}
