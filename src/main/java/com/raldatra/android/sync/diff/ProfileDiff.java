/*
 * Diff operation for a BookingMetaResponse that builds the remote graph with
 * GraphFactory.buildPnrGraphFromBookingMeta. It overrides the local load so that only the
 * travel-document clear flag is passed to GraphFactory.loadGraph.
 */
package com.raldatra.android.sync.diff;

import android.content.ContentResolver;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.BookingMetaResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphFactory;

public class ProfileDiff extends SyncDiffOperation<BookingMetaResponse> {

    private ProfileDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    public static ProfileDiff create(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        return new ProfileDiff(account, resolver, fileCache);
    }

    @Override
    protected DataGraph buildGraph(boolean clearTravelDocuments, boolean clearUserData) {
        return GraphFactory.loadGraph(resolver, clearTravelDocuments, false);
    }

    @Override
    protected DataGraph buildResponseGraph(BookingMetaResponse response) {
        return GraphFactory.buildPnrGraphFromBookingMeta(response);
    }
}
