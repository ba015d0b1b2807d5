/*
 * Reducer for Integer addition; SUM treats null as absent rather than as zero.
 */
package com.raldatra.android.util.stream;

public abstract class IntegerSumReducer extends Reducer<Integer> {

    public static final IntegerSumReducer SUM = new IntegerSumReducer() {
        @Override
        public Integer combine(Integer item1, Integer item2) {
            // Both present gives their sum. A single null returns the other value, so reduce(null,
            // SUM) over [2, 3] gives 5, while over an empty stream it stays null.
            if (item1 != null && item2 != null) {
                return item1 + item2;
            } else if (item1 != null) {
                return item1;
            } else {
                return item2;
            }
        }
    };
}
