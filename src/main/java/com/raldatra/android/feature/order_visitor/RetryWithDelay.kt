package com.raldatra.android.feature.order_visitor

import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Scheduler
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Resubscribes after each error with delayInMills between tries, up to maxRetryCount times, then
 * passes the error on.
 */
public class RetryWithDelay(private val maxRetryCount: Int, private val delayInMills: Long, private val testScheduler: Scheduler?) : Func1<Observable<out Throwable>, Observable<*>> {
    /**
     * Counted across all calls. Example: with max 3, the fourth error is emitted even if it comes
     * from a new chain.
     */
    private var retryCount: Int = 0

    override fun call(t: Observable<out Throwable>): Observable<*> = t.flatMap { throwable ->
        if (retryCount >= maxRetryCount) {
            // if the max retry attempt is reached,
            // just return this error to onError
            Observable.error<Long>(throwable)
        } else {
            retryCount++
            // delay and resubscribe for a retry
            Observable.timer(delayInMills, TimeUnit.MILLISECONDS, testScheduler ?: Schedulers.computation())
        }
    }
}
