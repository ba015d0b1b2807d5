/*
 * Thin layer over OrderApiService that turns a caller's user-triggered flag into the
 * request-context header, USER when true and APP otherwise, and passes the order ids through
 * unchanged.
 */
package com.raldatra.android.feature.order_visitor

import com.raldatra.android.http.model.request.NotificationSource
import com.raldatra.android.http.model.response.AccountResponse
import com.raldatra.android.http.model.response.BookingMetaResponse
import rx.Single

class OrdersInteractor(private val retrofitService: OrderApiService) {

    private fun getRequestContext(isTriggerByUser: Boolean): NotificationSource {
        return if (isTriggerByUser) NotificationSource.USER else NotificationSource.APP
    }

    fun getOrders(isTriggerByUser: Boolean, orderIds: List<String>): Single<BookingMetaResponse?> {
        return retrofitService.getOrders(getRequestContext(isTriggerByUser), orderIds)
    }

    /**
     * The ids go into the JSON body as an ImportOrdersRequest.
     */
    fun importOrders(orderIds: List<String>, triggerByUser: Boolean): Single<AccountResponse?> {
        return retrofitService.importOrders(
            getRequestContext(triggerByUser),
            ImportOrdersRequest(orderIds)
        )
    }
}
