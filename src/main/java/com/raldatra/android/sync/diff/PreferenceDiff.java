/*
 * Diffs a MetaAccountResponse against local data as a user graph built by
 * GraphFactory.buildUserGraphFromMetaAccount. It overrides the local graph load so that only the
 * user-data clear flag influences it; the rest of the sync flow stays in the base class.
 */
package com.raldatra.android.sync.diff;

import android.content.ContentResolver;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphFactory;

public class PreferenceDiff extends SyncDiffOperation<MetaAccountResponse> {

    protected PreferenceDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    public static PreferenceDiff create(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        return new PreferenceDiff(account, resolver, fileCache);
    }

    @Override
    protected DataGraph buildGraph(boolean clearTravelDocuments, boolean clearUserData) {
        return GraphFactory.loadGraph(resolver, false, clearUserData);
    }

    @Override
    protected DataGraph buildResponseGraph(MetaAccountResponse response) {
        return GraphFactory.buildUserGraphFromMetaAccount(response);
    }
}
