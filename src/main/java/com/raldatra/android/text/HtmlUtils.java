/*
 * Turns HTML into styled text using Android's Html parser, with extra handling for mark and strike
 * tags, smaller superscript and subscript text, and a custom link span. fromHtmlWithHandlers first
 * rewrites sup and sub tags in the raw string. It then parses with a TagHandlerList that passes
 * each tag the parser hands to its TagHandler to the mark handler, the strike handler and an
 * optional caller handler, in that order. Finally it swaps every URLSpan for a LinkSpan. The two
 * built-in handlers are shared static instances holding only their tag name, so one instance
 * serves all calls.
 */
package com.raldatra.android.text;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.URLSpan;

import com.raldatra.android.text.style.LinkSpan;
import com.raldatra.android.text.style.TextSpans;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

public final class HtmlUtils {

    /**
     * Same as fromHtmlWithHandlers with no image getter and no extra tag handler.
     */
    public static Spanned fromHtml(final String html) {
        return fromHtmlWithHandlers(html, null, null);
    }

    public static Spanned fromHtmlWithHandlers(final String html, final Html.ImageGetter imageGetter, final Html.TagHandler tagHandler) {
        final List<Html.TagHandler> tagHandlers = new ArrayList<>();
        // Built-in handlers come first, so for a mark or strike tag their span is applied before a
        // caller's handler sees the same tag.
        tagHandlers.add(markHandler);
        tagHandlers.add(strikeHandler);
        if (tagHandler != null) {
            tagHandlers.add(tagHandler);
        }

        // Runs before parsing because it edits tag text, not spans.
        final String content = wrapSuperSubScripts(html);
        return linkifyUrls(Html.fromHtml(content, imageGetter, new TagHandlerList(tagHandlers)));
    }

    private static Spanned linkifyUrls(final Spanned html) {
        // Each URLSpan is replaced by a LinkSpan with the same URL, range and flags. A copy is
        // made only when at least one URLSpan exists; otherwise the parsed text is returned as is.
        final URLSpan[] spans = html.getSpans(0, html.length(), URLSpan.class);
        if (spans != null && spans.length > 0) {
            final SpannableStringBuilder builder = new SpannableStringBuilder(html);
            for (final URLSpan span : spans) {
                builder.setSpan(new LinkSpan(span.getURL()), html.getSpanStart(span), html.getSpanEnd(span), html.getSpanFlags(span));
                // The copy starts with all original spans, so the old URLSpan has to be removed
                // after its replacement is set.
                builder.removeSpan(span);
            }
            return builder;
        }
        return html;
    }

    private static class TagHandlerList implements Html.TagHandler {

        private final List<Html.TagHandler> handlers;

        public TagHandlerList(final List<Html.TagHandler> handlers) {
            this.handlers = handlers;
        }

        @Override
        public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
            // Every handler receives every tag and decides by name whether to act, so several
            // handlers can act on one tag.
            for (final Html.TagHandler handler : handlers) {
                if (handler != null) {
                    handler.handleTag(opening, tag, output, xmlReader);
                }
            }
        }
    }

    private static abstract class SpanTagHandler implements Html.TagHandler {

        private final String tagName;

        public SpanTagHandler(final String tagName) {
            this.tagName = tagName;
        }

        /**
         * Closes a tag by finding the latest span of the same class, which appendSpan left as a
         * zero-width marker at the opening position. It removes that marker and sets the
         * replacement from the marker's start to the current end. When nothing was added between
         * open and close (start equals length), no span is set.
         */
        private static void replaceSpan(final Spannable text, final Class replacedSpanClass, final Object replacementSpan) {
            final int length = text.length();
            final Object replacedSpan = findLastSpan(text, replacedSpanClass);
            final int start = text.getSpanStart(replacedSpan);

            text.removeSpan(replacedSpan);
            if (start != length) {
                text.setSpan(replacementSpan, start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * Takes the final entry of the getSpans array, or null when there are none.
         */
        private static Object findLastSpan(final Spanned text, final Class tyoe) {
            final Object[] spans = text.getSpans(0, text.length(), tyoe);
            return spans.length == 0 ? null : spans[spans.length - 1];
        }

        private static void appendSpan(final Spannable text, final Object replacementSpan) {
            final int length = text.length();
            // SPAN_MARK_MARK keeps the zero-width marker at the opening position while later text
            // is appended after it.
            text.setSpan(replacementSpan, length, length, Spannable.SPAN_MARK_MARK);
        }

        /**
         * Opening and closing each create a new span. On close, the new span's class is used to
         * locate the marker, and that new instance becomes the final span.
         */
        private void applyTag(final boolean opening, final Editable output) {
            final Object span = createSpan();
            if (opening) {
                appendSpan(output, span);
            } else {
                replaceSpan(output, span.getClass(), span);
            }
        }

        @Override
        public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
            // Tag names match case-insensitively, so MARK and mark are treated alike.
            if (tagName.equalsIgnoreCase(tag)) {
                applyTag(opening, output);
            }
        }

        protected abstract Object createSpan();
    }

    private static final class MarkTagHandler extends SpanTagHandler {

        public MarkTagHandler() {
            super("mark");
        }

        @Override
        protected Object createSpan() {
            return TextSpans.highlightBackgroundSpan();
        }
    }

    private static final class StrikeTagHandler extends SpanTagHandler {

        public StrikeTagHandler() {
            super("strike");
        }

        @Override
        protected Object createSpan() {
            return new StrikethroughSpan();
        }
    }

    private static final Html.TagHandler markHandler = new MarkTagHandler();

    private static final Html.TagHandler strikeHandler = new StrikeTagHandler();

    /**
     * Nesting small inside each tag shrinks the script text, e.g. "x<sup>2</sup>" becomes
     * "x<sup><small>2</small></sup>". Only exact lowercase tags with no attributes match.
     */
    static String wrapSuperSubScripts(final String input) {
        String output = input.replaceAll("<sup>", "<sup><small>");
        output = output.replaceAll("</sup>", "</small></sup>");

        output = output.replaceAll("<sub>", "<sub><small>");
        return output.replaceAll("</sub>", "</small></sub>");
    }
}
