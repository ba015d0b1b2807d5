/*
 * Sends order imports to the account backend and, when one succeeds, syncs the account data it
 * returns. importOrders subscribes on the IO scheduler itself and retries failures before
 * reporting them. prepareImport returns the unsubscribed Single to the caller.
 */
package com.raldatra.android.feature.order_visitor

import com.raldatra.android.http.model.response.AccountResponse
import com.raldatra.android.util.InstanceLogger
import com.raldatra.android.util.Logger
import com.raldatra.android.util.scheduler.SchedulerProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import rx.Single
import rx.Subscription
import java.util.concurrent.TimeUnit

class OrderImporter(
    private val schedulerProvider: SchedulerProvider,
    private val ordersInteractor: OrdersInteractor,
    private val logger: InstanceLogger,
    private val accountCompletionSyncWrapper: AccountCompletionSyncWrapper
) {

    /**
     * 30 seconds, which is 30,000 milliseconds, handed to RetryWithDelay.
     */
    private val timeoutMillis = TimeUnit.SECONDS.toMillis(30)
    val logTag = Logger.makeLogTag(OrderImporter::class.java.simpleName)

    /**
     * Marks the request as app-triggered. A null response is skipped without logging, and
     * onImportError runs only once RetryWithDelay lets an error through.
     */
    fun importOrders(orderIds: List<String>): Subscription {
        return ordersInteractor.importOrders(orderIds, false)
            .retryWhen(
                 RetryWithDelay(
                    10,
                    timeoutMillis,
                    null
                )
            )
            .subscribeOn(schedulerProvider.io())
            .subscribe({ accountResponse ->
                accountResponse?.let {
                    // The response is stored before the account details are synced.
                    accountCompletionSyncWrapper.syncAccountResponse(it)
                    accountCompletionSyncWrapper.syncAccountDetails()
                    logger.logDebug(logTag, "Order Imported Successfully")
                }
            }, { throwable: Throwable -> onImportError(throwable) })
    }

    fun prepareImport(orderIds: List<String>): Single<AccountResponse?> {
       return ordersInteractor.importOrders(orderIds, true)
    }

    private fun onImportError(error: Throwable) {
        logger.logErrorWithThrowable(logTag, "Order Imported not successful", error)
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    companion object
}
