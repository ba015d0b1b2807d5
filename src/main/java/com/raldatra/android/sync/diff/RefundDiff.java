/*
 * Diff operation for a CancelBookingResponse. The remote graph comes from
 * GraphFactory.buildPnrGraphFromCancelBooking, and the local graph is the base class default; the
 * shared differ turns the difference into provider operations.
 */
package com.raldatra.android.sync.diff;

import android.content.ContentResolver;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.CancelBookingResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphFactory;

public class RefundDiff extends SyncDiffOperation<CancelBookingResponse> {

    private RefundDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    /**
     * The constructor is private, so instances can only be created through this factory.
     */
    public static RefundDiff create(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        return new RefundDiff(account, resolver, fileCache);
    }

    @Override
    protected DataGraph buildResponseGraph(CancelBookingResponse response) {
        return GraphFactory.buildPnrGraphFromCancelBooking(response);
    }
}
