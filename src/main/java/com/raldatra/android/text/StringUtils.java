/*
 * Small string helpers: a comparison that treats null and empty as equal, list joining with
 * localized patterns, and whitespace trimming on any CharSequence.
 */
package com.raldatra.android.text;

import android.content.Context;
import android.text.TextUtils;

import com.raldatra.android.R;

import java.util.List;

public final class StringUtils {

    /**
     * null and "" count as equal; otherwise plain equals applies, so ("", null) is true and ("a",
     * null) is false.
     */
    public static boolean equalsNullSafe(String s0, String s1) {
        if (s0 == null || s0.isEmpty()) {
            return s1 == null || s1.isEmpty();
        }
        return s0.equals(s1);
    }

    /**
     * With three or more values, the result is the first value, the start pattern, the middle
     * values joined by the middle pattern, the end pattern, then the last value. For [A, B, C] the
     * middle part is just B.
     */
    public static String joinList(Context context, List<?> values) {
        final int size = values.size();
        switch (size) {
        case 0:
            return "";
        case 1:
            return String.valueOf(values.get(0));
        case 2:
            return TextUtils.join(context.getString(R.string.listPattern_2), values);
        default:
            return
                String.valueOf(values.get(0)) +
                    context.getString(R.string.listPattern_start) +
                    TextUtils.join(context.getString(R.string.listPattern_middle), values.subList(1, size - 1)) +
                    context.getString(R.string.listPattern_end) +
                    values.get(size - 1);
        }
    }

    /**
     * Every char up to and including space, control chars included, counts as whitespace, so
     * all-blank input gives an empty sequence.
     */
    public static CharSequence trim(CharSequence s) {
        int start = 0, end = s.length();
        while (start < end && s.charAt(start) <= ' ') {
            start++;
        }
        while (end > start && s.charAt(end - 1) <= ' ') {
            end--;
        }

        return s.subSequence(start, end);
    }

}
