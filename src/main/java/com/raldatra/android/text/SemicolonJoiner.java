/*
 * Joins text pieces with "; " between them through a DelimitedStringBuilder created once per
 * instance. append returns the joiner for chaining, and toString gives the joined result.
 */
package com.raldatra.android.text;

import com.raldatra.android.util.DelimitedStringBuilder;

public final class SemicolonJoiner {

    private static final CharSequence SEPARATOR = "; ";

    private final DelimitedStringBuilder builder;

    private SemicolonJoiner() {
        builder = DelimitedStringBuilder.of(SEPARATOR);
    }

    public static SemicolonJoiner create() {
        return new SemicolonJoiner();
    }

    public SemicolonJoiner append(CharSequence text) {
        builder.append(text);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
