/*
 * Builds a copy of an input filter array whose length limit is set to a given value.
 */
package com.raldatra.android.text;

import android.text.InputFilter;

import java.util.ArrayList;
import java.util.List;

public final class InputFilterUtils {

    public static final InputFilter[] EMPTY = {};

    /**
     * Each existing LengthFilter is replaced by one at maxLength, or dropped when maxLength is
     * negative; other filters keep their order. With no LengthFilter present, one is appended only
     * for maxLength of 0 or more, e.g. null and 10 give a single LengthFilter(10).
     */
    public static InputFilter[] withMaxLength(InputFilter[] filters, int maxLength) {
        final List<InputFilter> list = new ArrayList<>(filters != null ? filters.length : 1);

        boolean hasLengthFilter = false;
        if (filters != null) {
            for (InputFilter filter : filters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    if (maxLength >= 0) {
                        list.add(new InputFilter.LengthFilter(maxLength));
                    }
                    hasLengthFilter = true;
                } else {
                    list.add(filter);
                }
            }
        }
        if (!hasLengthFilter && maxLength >= 0) {
            list.add(new InputFilter.LengthFilter(maxLength));
        }

        return list.toArray(new InputFilter[list.size()]);
    }
}
