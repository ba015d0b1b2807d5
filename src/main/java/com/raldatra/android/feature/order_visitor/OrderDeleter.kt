/*
 * Removes stored orders that a booking response no longer lists. deleteMissingOrders applies a
 * ProfileDiff for the response, then keeps the given ids that the response lacks. It looks up
 * their PNR order ids through AccountOrderIdsSource and applies a SeatDiff whose only content is
 * those ids as deletions. Both diffs use the provider's account and content resolver with a fresh
 * HttpFileCache.
 */
package com.raldatra.android.feature.order_visitor

import com.raldatra.android.http.model.SyncResponse
import com.raldatra.android.http.model.response.BookingMetaResponse
import com.raldatra.android.http.model.response.OrderResponse
import com.raldatra.android.sync.cache.HttpFileCache
import com.raldatra.android.sync.diff.ProfileDiff
import com.raldatra.android.sync.diff.SeatDiff
import com.google.firebase.crashlytics.FirebaseCrashlytics
import rx.Completable
import rx.Observable

public class OrderDeleter(private val accountHelper: AccountProvider, private val orderRepository: AccountOrderIdsSource) {

    /**
     * The response carries no orders, only meta.deleted.pnrIds, so the SeatDiff sees pure
     * deletions. Each nested object is created before the next one is assigned through it.
     */
    private fun buildDeleteRequest(pnrIdsToDelete: List<String>): OrderResponse {
        val orderResponse = OrderResponse()
        orderResponse.meta = SyncResponse()
        orderResponse.meta.deleted = SyncResponse.Deletions()
        orderResponse.meta.deleted.pnrIds = pnrIdsToDelete

        return orderResponse
    }

    private fun applyDeleteDiff(deleteOrderResponse: OrderResponse) {
        SeatDiff.create(accountHelper.account, accountHelper.context.contentResolver, HttpFileCache(accountHelper.context))
            .sync(deleteOrderResponse)


    }

    private fun computeRemovedOrderIds(pnrsResponse: BookingMetaResponse, orderIds: List<String>): Observable<HashSet<String>> {
        // Applied before the difference is taken, so it runs even when nothing is deleted.
        ProfileDiff.create(accountHelper.account, accountHelper.context.contentResolver, HttpFileCache(accountHelper.context))
            .sync(pnrsResponse)

        val visitorUpdateIds = pnrsResponse.orders.map { order -> order.id }

        // Input ids minus response order ids, with duplicates collapsed. For example, ids [A, B,
        // C] with response orders [B] give {A, C}.
        val orderIdsWithoutCurrentPnrIds = HashSet(orderIds)

        //removed from visitor updated ids
        orderIdsWithoutCurrentPnrIds.removeAll(visitorUpdateIds)

        return Observable.just(orderIdsWithoutCurrentPnrIds)
    }

    /**
     * defer holds both diffs back until subscription. An empty difference is filtered out, so the
     * Completable just completes, and an empty lookup result skips the SeatDiff. Errors are
     * recorded to Crashlytics and still passed on.
     */
    fun deleteMissingOrders(orderIds: List<String>, pnrsResponse: BookingMetaResponse): Completable =
        Observable.defer({ computeRemovedOrderIds(pnrsResponse, orderIds) })
            .filter({ pnrsIdsToDeleteSet: HashSet<String> -> pnrsIdsToDeleteSet.isNotEmpty() })
            // we get the pnrIds from orderRepository
            .flatMapCompletable { pnrIdsSet -> orderRepository.getPnrOrderIdsFor(pnrIdsSet.toList()).flatMapCompletable { result: List<String> -> if (result.isNotEmpty()) applyDeleteDiff(buildDeleteRequest(result)); Completable.complete() } }
            .doOnError { throwable: Throwable -> FirebaseCrashlytics.getInstance().recordException(throwable) }
            .toCompletable()

}
