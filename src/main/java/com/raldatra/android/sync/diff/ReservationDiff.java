/*
 * Diff operation for a PaymentCardResponse. The remote graph is built by
 * GraphFactory.buildPaymentCardGraph and compared against the base class's default local graph to
 * produce database operations.
 */
package com.raldatra.android.sync.diff;

import android.content.ContentResolver;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.PaymentCardResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphFactory;

public class ReservationDiff extends SyncDiffOperation<PaymentCardResponse> {

    private ReservationDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    /**
     * This factory is the only way to build an instance, since the constructor is private.
     */
    public static ReservationDiff create(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        return new ReservationDiff(account, resolver, fileCache);
    }

    @Override
    protected DataGraph buildResponseGraph(PaymentCardResponse response) {
        return GraphFactory.buildPaymentCardGraph(response);
    }
}
