/*
 * Wires the order visitor's collaborators by hand, with no shared container. Each call builds
 * fresh instances, including a new API service and HTTP client, so keep the returned object rather
 * than calling again for each use.
 */
package com.raldatra.android.feature.order_visitor

import android.content.Context
import com.raldatra.android.CaptainApplication
import com.raldatra.android.util.InstanceLogger
import com.raldatra.android.util.scheduler.DefaultSchedulerProvider

class OrderVisitorFactory {

    companion object {
        /**
         * require throws IllegalArgumentException when the application context is not a
         * CaptainApplication, and it does so before anything is built.
         */
        fun create(context: Context): OrderImporter {
            // Ensure correct instance type
            require(context.applicationContext is CaptainApplication) { "The application context must be a ${CaptainApplication::class.java.name}" }

            // Dependencies initialization
            val accountHelper = AccountHelper(context)
            val instanceLogger = InstanceLogger()
            val schedulerProvider = DefaultSchedulerProvider()
            val orderService = OrderApiService.create(context.applicationContext as CaptainApplication)
            val ordersInteractor = OrdersInteractor(orderService)

            val accountCompletionSyncWrapper = AccountCompletionSyncWrapper(account = accountHelper)

            // accountHelper reaches the importer only through the sync wrapper.
            return OrderImporter(
                schedulerProvider = schedulerProvider,
                ordersInteractor = ordersInteractor,
                logger = instanceLogger,
                accountCompletionSyncWrapper = accountCompletionSyncWrapper
            )
        }

        /**
         * Builds an OrderRefresher over the current account's orders, the visitor's counterpart of
         * the account syncs.
         */
        fun createRefresher(context: Context): OrderRefresher {
            val accountHelper = AccountHelper(context)
            // The same source serves both the refresher's order lookups and the OrderDeleter, so
            // both run against the same content provider queries.
            val orderIds = AccountOrderIdsSource(accountHelper)
            return OrderRefresher(
                orderRepository = orderIds,
                ordersInteractor = OrdersInteractor(OrderApiService.create(context.applicationContext as CaptainApplication)),
                scheduler = DefaultSchedulerProvider(),
                logger = InstanceLogger(),
                diffPnrOrderOperationWrapper = OrderDeleter(accountHelper, orderIds),
                syncWrapper = AccountCompletionSyncWrapper(account = accountHelper)
            )
        }
    }
}
