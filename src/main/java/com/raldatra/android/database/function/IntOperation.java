package com.raldatra.android.database.function;

/**
 * Binary integer operations.
 */
public abstract class IntOperation {

    /**
     * Applies this operation to two integers.
     *
     * @return
     *     The result of the operation.
     */
    public abstract int apply(int left, int right);

    /**
     * Returns an operation that computes the addition of two integers.
     */
    public static final IntOperation ADD = new IntOperation() {
        @Override
        public int apply(int left, int right) {
            // Plain int addition: a sum past Integer.MAX_VALUE wraps to a negative value instead
            // of failing.
            return left + right;
        }
    };
}
