/*
 * Finds the first case-insensitive occurrence of a search string in a text and returns the text
 * with a style span over that range. Both strings are passed through a normalizer before
 * searching. The match offsets are then applied to the original, unnormalized text. A match mode
 * decides whether a hit must start a word or may sit anywhere.
 */
package com.raldatra.android.text.format;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.widget.TextView;


public class SubstringHighlighter {
    /**
     * In this mode a match must begin at position 0 or right after a space; any other mode value
     * allows matches at any position.
     */
    private static final int MODE_AT_WORD_START = 2;

    /**
     * Null or empty input is passed through unchanged; anything else goes to the shared text
     * normalizer.
     */
    private static final TextNormalizer DEFAULT_NORMALIZER = new TextNormalizer() {
        @Override
        public final CharSequence normalize(CharSequence source) {
            if (!TextUtils.isEmpty(source)) {
                return com.raldatra.android.text.TextNormalizer.normalize(source);
            } else {
                return source;
            }
        }
    };

    private final TextNormalizer normalizer;
    private final CharacterStyle style;
    private final int matchMode;

    public SubstringHighlighter() {
        this(MODE_AT_WORD_START);
    }

    public SubstringHighlighter(int matchMode) {
        this(matchMode, new StyleSpan(Typeface.BOLD));
    }

    public SubstringHighlighter(int matchMode, CharacterStyle style) {
        this(matchMode, style, DEFAULT_NORMALIZER);
    }

    public SubstringHighlighter(int matchMode, CharacterStyle style, TextNormalizer normalizer) {
        this.matchMode = matchMode;
        this.style = style;
        this.normalizer = normalizer;
    }

    /**
     * Offsets come from the normalized copies but the span is set on the original text, so it
     * covers the matched characters only when normalizing keeps each character's position; with no
     * match, the original text is returned unstyled.
     */
    public CharSequence highlight(CharSequence text, CharSequence highlight) {
        CharSequence normalizedText = normalizer.normalize(text);
        CharSequence normalizedHiglight = normalizer.normalize(highlight);

        int index = indexOfIgnoreCase(normalizedText, normalizedHiglight);
        if (index != -1) {
            SpannableString span = new SpannableString(text);
            span.setSpan(style, index, index + normalizedHiglight.length(), 0);
            return span;
        } else {
            return text;
        }
    }

    public void setHighlightedText(TextView view, CharSequence text, CharSequence highlight) {
        view.setText(highlight(text, highlight));
    }

    private int indexOfIgnoreCase(CharSequence source, CharSequence target) {
        if ((target == null) || (source == null)) {
            return -1;
        }

        int sourceLength = source.length();
        int targetLength = target.length();
        if ((targetLength == 0) || (sourceLength < targetLength)) {
            return -1;
        }

        for (int i = 0; i <= sourceLength - targetLength; i++) {
            // Example: searching "str" in "Main Street" matches at 5 because a space precedes it,
            // while in "Seastr" the hit at 3 follows 'a' and is skipped in word-start mode.
            boolean m = matchMode != MODE_AT_WORD_START || i <= 0 || source.charAt(i - 1) == ' ';

            if (m) {
                boolean match = true;
                int j;
                for (j = 0; j < targetLength; j++) {
                    // Compares characters one at a time after upper-casing, so case differences
                    // never block a match.
                    if (Character.toUpperCase(source.charAt(i + j)) != Character.toUpperCase(target.charAt(j))) {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    return i;
                }
            }
        }
        return -1;
    }

    private interface TextNormalizer {
        CharSequence normalize(CharSequence source);
    }
}
