/*
 * Diff operation for an OrderResponse. The class is final, so nothing can subclass it. The remote
 * graph comes from GraphFactory.buildPnrGraphFromOrder, and the local graph is the base class
 * default.
 */
package com.raldatra.android.sync.diff;

import android.content.ContentResolver;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.OrderResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphFactory;

public final class SeatDiff extends SyncDiffOperation<OrderResponse> {

    private SeatDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    /**
     * This is the sole way to create an instance, because the constructor is private.
     */
    public static SeatDiff create(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        return new SeatDiff(account, resolver, fileCache);
    }

    @Override
    protected DataGraph buildResponseGraph(OrderResponse response) {
        return GraphFactory.buildPnrGraphFromOrder(response);
    }
}
