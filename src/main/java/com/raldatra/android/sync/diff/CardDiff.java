/*
 * Diff operation for an InquiryResponse. The base class loads the default local graph, and this
 * class supplies the remote graph from GraphFactory.buildPnrGraphFromInquiry; the shared differ
 * then turns the two into database operations.
 */
package com.raldatra.android.sync.diff;

import android.content.ContentResolver;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphFactory;

public class CardDiff extends SyncDiffOperation<InquiryResponse> {

    private CardDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    /**
     * This is the only way to build one, because the constructor is private.
     */
    public static CardDiff create(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        return new CardDiff(account, resolver, fileCache);
    }

    @Override
    protected DataGraph buildResponseGraph(InquiryResponse response) {
        return GraphFactory.buildPnrGraphFromInquiry(response);
    }
}
