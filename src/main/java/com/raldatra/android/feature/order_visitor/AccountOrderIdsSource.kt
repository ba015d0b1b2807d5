/*
 * Reads order identifiers from the app's content provider and returns them as RxJava Singles for
 * the order refresh flow. Each public member wraps one private query in Single.fromCallable, so no
 * query runs until something subscribes, and it runs on whatever scheduler that subscriber uses.
 * Every query passes its cursor to readColumnStrings, which turns one column into a list and
 * closes the cursor.
 */
package com.raldatra.android.feature.order_visitor

import android.database.Cursor
import com.raldatra.android.database.CursorQuery
import com.raldatra.android.database.CursorUtils2
import com.raldatra.android.database.SqlHelper
import com.raldatra.android.provider.ProviderContract
import rx.Single

class AccountOrderIdsSource(private val accountHelper: AccountHelper) : OrderIdsSource {

    /**
     * A new Single is built on every read of this property, so each subscription queries the
     * provider again instead of reusing an earlier result.
     */
    override val localOrderIds: Single<List<String>>
        get() = Single.fromCallable { queryPnrOrderIdsToRefresh() }

    override val remoteOrderIds: Single<List<String>>
        get() = Single.fromCallable { queryAllOrderIds() }

    fun getPnrOrderIdsFor(nonUpdatedOrderIds: List<String>): Single<List<String>> {
        return Single.fromCallable { queryPnrOrderIdsFor(nonUpdatedOrderIds) }
    }

    private fun queryAllOrderIds(): List<String> {
        val cursor = accountHelper.context.contentResolver.query(
            ProviderContract.Orders.ordersUri,
            arrayOf("order_id"),
            null,
            null,
            null
        )
        return readColumnStrings(cursor, 0)
    }

    private fun queryPnrOrderIdsToRefresh(): List<String> {
        val cursor = accountHelper.context.applicationContext.contentResolver.query(
            ProviderContract.Pnrs.pnrsUri,
            arrayOf("order_id"),
            SqlHelper.and(
                "pnr_needs_refresh != 0",
                "pnr_order_id IS NOT NULL"
            ),
            null,
            null
        )
        return readColumnStrings(cursor, 0)
    }

    private fun queryPnrOrderIdsFor(nonUpdatedOrderIds: List<String>): List<String> {
        val cursor = accountHelper.context.contentResolver.query(
            ProviderContract.Pnrs.pnrsUri,
            arrayOf(
                "order_id",
                "pnr_id"
            ),
            SqlHelper.inClause("order_id", nonUpdatedOrderIds),
            null,
            null
        )
        // Index 1 is pnr_id in the projection above, so the result holds PNR ids, not the order
        // ids used to filter the rows.
        return readColumnStrings(cursor, 1)
    }

    private fun readColumnStrings(cursor: Cursor?, columnIndex: Int): List<String> {
        return try {
            if (cursor != null) CursorQuery.from(cursor).toStringList(columnIndex) else emptyList()
        } finally {
            CursorUtils2.closeQuietly(cursor)
        }
    }

}
