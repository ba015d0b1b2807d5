/*
 * Diff operation that treats a CardsResponse as the remote side: the base class loads the default
 * local graph, and this class builds the remote graph with GraphFactory.buildCardGraph so the
 * shared differ can emit database operations.
 */
package com.raldatra.android.sync.diff;

import android.content.ContentResolver;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.CardsResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphFactory;

public class BookingDiff extends SyncDiffOperation<CardsResponse> {

    private BookingDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static BookingDiff create(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        return new BookingDiff(account, resolver, fileCache);
    }

    @Override
    protected DataGraph buildResponseGraph(CardsResponse response) {
        return GraphFactory.buildCardGraph(response);
    }
}
