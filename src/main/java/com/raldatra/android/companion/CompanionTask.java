package com.raldatra.android.companion;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.raldatra.android.accounts.Account2;

/**
 * Represents an abstract task to load the value for a given companion. See {@link #computeValue()} for implementation.
 *
 * @param <T> The resulting type.
 */
public abstract class CompanionTask<T> {

    private final Context context;
    private final Account2 account;
    private final CompanionQueryBuilder state;
    private final long companionId;

    public CompanionTask(Context context, Account2 account, long companionId) {
        this.context = context;
        this.account = account;
        this.companionId = companionId;
        // The query builder is created once per task and is bound to this companion's id.
        this.state = new CompanionQueryBuilder(companionId);
    }

    protected final Account2 getAccount() {
        return account;
    }

    protected final long getCompanionId() {
        return companionId;
    }

    protected final Context getContext() {
        return context;
    }

    protected final CompanionQueryBuilder getState() {
        return state;
    }

    public T load() {
        // Returns null without running computeValue when the account is logged out or the
        // companion setting is off.
        if (!account.isLoggedIn() || !account.getSyncer().isEnabled()) {
            return null;
        }

        return computeValue();
    }

    /**
     * Computes the value for the companion on the calling thread.
     *
     * @return The computed value, or null.
     */
    @WorkerThread
    @Nullable
    protected abstract T computeValue();
}
