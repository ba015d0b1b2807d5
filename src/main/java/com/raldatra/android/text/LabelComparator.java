/*
 * Helpers for showing labels: a locale-aware comparison that accepts null, for sorting, and a join
 * that hands the list and context to StringUtils.joinList.
 */
package com.raldatra.android.text;

import android.content.Context;

import java.text.Collator;
import java.util.List;

/**
 * Orders and joins labels shown to the user, in the order of the user's language.
 */
public final class LabelComparator {

    private LabelComparator() {
    }

    /** Compares labels as the default locale sorts them, ignoring case and accents; null first. */
    public static int compareLabels(String lhs, String rhs) {
        if (lhs == null || rhs == null) {
            // Two nulls compare equal, and a single null sorts before any string. For example,
            // compareLabels(null, "a") is -1.
            return lhs == rhs ? 0 : (lhs == null ? -1 : 1);
        }
        Collator collator = Collator.getInstance();
        // At PRIMARY strength "e", "E" and "é" compare as 0, so their order relative to each other
        // is left to the sort.
        collator.setStrength(Collator.PRIMARY);
        return collator.compare(lhs, rhs);
    }

    /** The labels as one list phrase ("a, b and c"). */
    public static String join(Context context, List<String> labels) {
        return StringUtils.joinList(context, labels);
    }
}
