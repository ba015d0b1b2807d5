/*
 * Builds styled text by appending characters and opening and closing spans as a stack. openSpan
 * records the current length, and closeSpan attaches the most recently opened span from there to
 * the current end. build closes any spans still open and returns an immutable copy.
 */
package com.raldatra.android.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.ArrayDeque;
import java.util.Deque;

public class SpannedBuilder {

    private static final class OpenSpan {

        final int start;

        final Object span;

        public OpenSpan(int start, Object span) {
            this.start = start;
            this.span = span;
        }
    }

    private final SpannableStringBuilder builder;

    private final Deque<OpenSpan> openSpans;

    public SpannedBuilder() {
        this.builder = new SpannableStringBuilder();
        this.openSpans = new ArrayDeque<>();
    }

    public SpannedBuilder appendChar(final char c) {
        builder.append(c);
        return this;
    }

    public SpannedBuilder append(final CharSequence text) {
        builder.append(text);
        return this;
    }

    public Spanned build() {
        while (!openSpans.isEmpty()) {
            closeSpan();
        }
        return new SpannedString(builder);
    }

    /**
     * Resets both the text and the open-span stack so the builder can be reused.
     */
    public SpannedBuilder clear() {
        builder.clear();
        builder.clearSpans();
        openSpans.clear();

        return this;
    }

    public SpannedBuilder closeSpan() {
        // Calling closeSpan with no span open throws, because removeLast on an empty deque fails.
        final OpenSpan openSpan = openSpans.removeLast();
        // For example, openSpan at length 5 followed by appending "ab" and closing gives a span
        // from 5 to 7.
        builder.setSpan(openSpan.span, openSpan.start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return this;
    }

    public int length() {
        return builder.length();
    }

    public SpannedBuilder openSpan(Object span) {
        openSpans.addLast(new OpenSpan(builder.length(), span));
        return this;
    }
}
