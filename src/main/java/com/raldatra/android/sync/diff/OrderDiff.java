/*
 * Diff operation for a BookingMetaResponse. The base class loads the default local graph, and this
 * class builds the remote graph with GraphFactory.buildPnrGraphFromBookingMeta; the differ in the
 * base class turns the pair into provider operations.
 */
package com.raldatra.android.sync.diff;

import android.content.ContentResolver;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.BookingMetaResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphFactory;

public class OrderDiff extends SyncDiffOperation<BookingMetaResponse> {

    private OrderDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    /**
     * This is the sole entry point for creating an instance, since the constructor is private.
     */
    public static OrderDiff create(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        return new OrderDiff(account, resolver, fileCache);
    }

    @Override
    protected DataGraph buildResponseGraph(BookingMetaResponse response) {
        return GraphFactory.buildPnrGraphFromBookingMeta(response);
    }
}
