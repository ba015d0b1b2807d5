/*
 * Reducer over CharSequence whose ofSeparator factory joins two pieces with a fixed separator into
 * a new SpannableStringBuilder.
 */
package com.raldatra.android.util.stream;

import android.text.SpannableStringBuilder;

public abstract class CharSequenceReducer extends Reducer<CharSequence> {

    public static CharSequenceReducer ofSeparator(final CharSequence separator) {
        return new CharSequenceReducer() {
            @Override
            public CharSequence combine(CharSequence item1, CharSequence item2) {
                // A null side is passed through instead of being joined. So reducing "a" and "b"
                // from a null seed with ", " gives "a, b", with no leading separator.
                if (item1 == null) {
                    return item2;
                } else if (item2 == null) {
                    return item1;
                } else {
                    return new SpannableStringBuilder()
                            .append(item1)
                            .append(separator)
                            .append(item2);
                }
            }
        };
    }
}
