/*
 * Computes edit distance by dynamic programming, keeping only two rows of the table, so memory
 * grows only with the length of b. Neither string may be null.
 */
package com.raldatra.android.util;

/**
 * Edit distance between two strings (insertions, deletions, substitutions).
 */
public final class LevenshteinDistance {

    private LevenshteinDistance() {
    }

    public static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            // Row 0: turning an empty prefix of a into the first j characters of b takes j
            // insertions.
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                // Left plus one is an insertion, above plus one is a deletion, and the diagonal is
                // a match or a substitution. For example, "kitten" and "sitting" give 3.
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        // After the last swap, previous holds the final row. With an empty a the loop never runs
        // and the result is b.length().
        return previous[b.length()];
    }
}
