/*
 * Diff operation for a BookResponse. It keeps the base class's default local graph and provides
 * the remote graph from GraphFactory.buildPnrGraphFromBook, which the shared differ compares
 * against it to produce database operations.
 */
package com.raldatra.android.sync.diff;

import android.content.ContentResolver;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.BookResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphFactory;

public class ItineraryDiff extends SyncDiffOperation<BookResponse> {

    private ItineraryDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    /**
     * The constructor is private, so callers must obtain instances through this factory.
     */
    public static ItineraryDiff create(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        return new ItineraryDiff(account, resolver, fileCache);
    }

    @Override
    protected DataGraph buildResponseGraph(BookResponse response) {
        return GraphFactory.buildPnrGraphFromBook(response);
    }
}
