/*
 * Diff operation for a PaymentResponse. The remote graph comes from
 * GraphFactory.buildPnrGraphFromPayment, and the local graph is the base class default; the shared
 * differ compares them to derive database operations.
 */
package com.raldatra.android.sync.diff;

import android.content.ContentResolver;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.PaymentResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphFactory;

public class PassengerDiff extends SyncDiffOperation<PaymentResponse> {

    private PassengerDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    /**
     * This factory is the only way to create an instance, because the constructor is private.
     */
    public static PassengerDiff create(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        return new PassengerDiff(account, resolver, fileCache);
    }

    @Override
    protected DataGraph buildResponseGraph(PaymentResponse response) {
        return GraphFactory.buildPnrGraphFromPayment(response);
    }
}
