/*
 * Small RxJava 1 helpers: one binds a function's second argument, the other unsubscribes without
 * failing on null.
 */
package com.raldatra.android.util;

public final class RxUtils {

    /**
     * Returns a Func1 that calls function with its input first and the fixed arg second.
     */
    public static <P1, F2, R> rx.functions.Func1<P1, R> partial(final rx.functions.Func2<P1, F2, R> function, final F2 arg) {
        return new rx.functions.Func1<P1, R>() {
            @Override
            public R call(P1 p1) {
                return function.call(p1, arg);
            }
        };
    }

    public static void unsubscribeIfNeeded(rx.Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
