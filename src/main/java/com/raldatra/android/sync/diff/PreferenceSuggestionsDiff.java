/*
 * Combines a user-graph diff of a MetaAccountResponse with the suggestion rewrite from
 * SuggestionsDiff. The local graph is loaded with travel documents never cleared, the remote graph
 * comes from GraphFactory.buildUserGraphFromMetaAccount, and the suggested stations and travels
 * are taken from response.user and appended after the graph operations.
 */
package com.raldatra.android.sync.diff;

import android.content.ContentResolver;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphFactory;

public class PreferenceSuggestionsDiff extends SuggestionsDiff<MetaAccountResponse> {

    private PreferenceSuggestionsDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    public static PreferenceSuggestionsDiff create(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        return new PreferenceSuggestionsDiff(account, resolver, fileCache);
    }

    @Override
    protected DataGraph buildGraph(boolean clearTravelDocuments, boolean clearUserData) {
        return GraphFactory.loadGraph(resolver, false, clearUserData);
    }

    @Override
    protected DataGraph buildResponseGraph(MetaAccountResponse response) {
        return GraphFactory.buildUserGraphFromMetaAccount(response);
    }

    @Override
    protected User getSuggestionData(MetaAccountResponse response) {
        return response.user;
    }
}
