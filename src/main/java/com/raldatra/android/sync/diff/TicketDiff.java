/*
 * Diff operation for an ExchangeResponse. The remote graph comes from
 * GraphFactory.buildPnrGraphFromExchange, and the local graph is the base class default; the
 * shared differ turns the difference into provider operations.
 */
package com.raldatra.android.sync.diff;

import android.content.ContentResolver;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.ExchangeResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphFactory;

public class TicketDiff extends SyncDiffOperation<ExchangeResponse> {

    private TicketDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static TicketDiff create(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        return new TicketDiff(account, resolver, fileCache);
    }

    @Override
    protected DataGraph buildResponseGraph(ExchangeResponse response) {
        return GraphFactory.buildPnrGraphFromExchange(response);
    }
}
