/*
 * Lets subclasses define one order and get its opposite from reversed, typed as an
 * OrderedComparator so that it can be reversed again.
 */
package com.raldatra.android.util;

import java.util.Comparator;

/**
 * A comparator that can hand out its reverse order; subclasses give the natural order in
 * {@link #compare}.
 */
public abstract class OrderedComparator<T> implements Comparator<T> {

    /**
     * The opposite order: what compares first here compares last there. Equal items stay equal.
     */
    @Override
    public OrderedComparator<T> reversed() {
        final OrderedComparator<T> natural = this;
        return new OrderedComparator<T>() {
            @Override
            public int compare(T left, T right) {
                // Swapping the arguments flips the result's sign. Reversing twice wraps twice
                // rather than returning the original.
                return natural.compare(right, left);
            }
        };
    }
}
