package com.raldatra.android.feature.order_visitor

import rx.Single

/**
 * Supplies order ids known on the device and on the server, each as one list.
 */
public interface OrderIdsSource {

    val localOrderIds: Single<List<String>>

    val remoteOrderIds: Single<List<String>>
}
