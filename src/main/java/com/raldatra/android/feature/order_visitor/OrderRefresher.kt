/*
 * Refreshes the account's orders from local or remote order ids. Each entry point cancels its
 * previous run, then passes a non-empty id list to fetchAndCombine. That method signals sync
 * start, fetches booking meta, deletes the missing orders through OrderDeleter and signals
 * completion. Work is subscribed on the io scheduler, and errors also signal completion before
 * being logged.
 */
package com.raldatra.android.feature.order_visitor

import com.raldatra.android.http.model.response.BookingMetaResponse
import com.raldatra.android.util.InstanceLogger
import com.raldatra.android.util.Logger
import com.raldatra.android.util.scheduler.SchedulerProvider
import java.util.concurrent.TimeUnit
import rx.Completable
import rx.Observable
import rx.Subscription

public class OrderRefresher(
    private val orderRepository: OrderIdsSource,
    private val ordersInteractor: OrdersInteractor,
    private val scheduler: SchedulerProvider,
    private val logger: InstanceLogger,
    private val diffPnrOrderOperationWrapper: OrderDeleter,
    private val syncWrapper: AccountCompletionSyncWrapper
    ) {
    val logTag: String = Logger.makeLogTag(OrderRefresher::class.java.simpleName)
    /**
     * These hold each entry point's latest run, so a repeat call cancels the earlier one. They are
     * independent, so local and remote refreshes can overlap.
     */
    private var pnrSubscription: Subscription? = null
    private var ordersSubscription: Subscription? = null

    /**
     * Calls syncAccount first, so a failed run still reports completion, as a successful run does
     * after its deletions.
     */
    private fun createErrorHandler(operationName: String): (Throwable) -> Unit = { throwable: Throwable ->
        syncWrapper.syncAccount()
        logger.logErrorWithThrowable(logTag, operationName + " finished with errors", throwable)
        Unit
    }

    private fun logSuccess(message: String) {
        logger.logDebug(logTag, message + " finished successfully")
    }

    private fun unsubscceQuietly(subscription: Subscription?) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe()
        }
    }

    private fun fetchAndCombine(orderIds: Observable<List<String>>, shouldForce: Boolean): Observable<Pair<List<String>, BookingMetaResponse>> {
        return orderIds
            .flatMap({ orderIdsList ->
                syncWrapper.unsyncAccount()
                // Runs once per id list, before the fetch. The selector pairs the ids with the
                // response, and a null response throws at !! and becomes an error.
                ordersInteractor.getOrders(shouldForce,orderIdsList).toObservable()
            },
                { pnrIds, filteredBookingMetaResponse -> Pair<List<String>, BookingMetaResponse>(pnrIds, filteredBookingMetaResponse!!) }
            )
            .flatMapCompletable { pair ->
                diffPnrOrderOperationWrapper.deleteMissingOrders(pair.first, pair.second).andThen(Completable.fromAction { syncWrapper.syncAccount() })
            }
    }

    fun refreshPnrOrders(shouldForce: Boolean) {
        unsubscceQuietly(pnrSubscription)

        // Empty local ids skip everything, with no sync signals. On error the whole chain,
        // including the id read and the sync start, is resubscribed up to 4 times, so the handler
        // runs after the fifth failure.
        pnrSubscription = orderRepository
            .localOrderIds
            .toObservable()
            .filter { pnrIds: List<String> -> pnrIds.isNotEmpty() }
            .compose { orderIds -> fetchAndCombine(orderIds, shouldForce) }
            .delay(10L, TimeUnit.MILLISECONDS)
            .retry(4L)
            .subscribeOn(scheduler.io())
            .subscribe({ logSuccess("visitorOrderRefreshPnr") }, createErrorHandler("visitorOrderRefreshPnr"))
    }

    fun syncOrders(shouldForce: Boolean) {
        unsubscceQuietly(ordersSubscription)

        // Same pipeline over remote ids, without the delay or retries, so the first error reaches
        // the handler.
        ordersSubscription = orderRepository
            .remoteOrderIds
            .toObservable()
            .filter { onlineOrderIds: List<String> -> onlineOrderIds.isNotEmpty() }
            .compose { orderIds -> fetchAndCombine(orderIds, shouldForce) }
            .subscribeOn(scheduler.io())
            .subscribe({ logSuccess("doSyncOrders") }, createErrorHandler("doSyncOrders"))
    }

    companion object
}
