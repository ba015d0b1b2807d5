/*
 * Diffs an AccountResponse into the user graph through GraphFactory.buildUserGraphFromAccount,
 * then lets SuggestionsDiff replace the stored suggested stations and travels for response.user.
 * Unlike PreferenceSuggestionsDiff, it keeps the default local graph load, so the clear flags do
 * not affect how that graph is built.
 */
package com.raldatra.android.sync.diff;

import android.content.ContentResolver;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphFactory;

public class UserSuggestionsDiff extends SuggestionsDiff<AccountResponse> {

    private UserSuggestionsDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    public static UserSuggestionsDiff create(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        return new UserSuggestionsDiff(account, resolver, fileCache);
    }

    @Override
    protected DataGraph buildResponseGraph(AccountResponse response) {
        return GraphFactory.buildUserGraphFromAccount(response);
    }

    @Override
    protected User getSuggestionData(AccountResponse response) {
        return response.user;
    }
}
