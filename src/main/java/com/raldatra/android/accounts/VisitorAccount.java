/*
 * Represents the signed-out state as a single shared instance. Identity queries return null,
 * authentication checks return false, and listener registration is silently ignored. Most other
 * operations throw UnsupportedOperationException, including sync bookkeeping, token handling,
 * sign-out, renaming and reading sync state, so callers must check isVisitor or isAuthenticated
 * before touching account-specific state.
 */
package com.raldatra.android.accounts;

import android.content.Context;

import com.raldatra.android.app.CompanionManager;
import com.raldatra.android.feature.login.LoginType;
import com.raldatra.android.http.model.User;
import com.raldatra.android.sync.FirstSyncState;

/**
 * A simple class to represent a non-authenticated entity.
 */
/* package */
class VisitorAccount extends Account2 {

    /**
     * Created lazily and guarded by the class monitor in getInstance.
     */
    private static VisitorAccount instance;

    public static VisitorAccount getInstance(final Context context) {
        // Only the first call's context builds the instance; contexts passed on later calls are
        // ignored.
        synchronized (VisitorAccount.class) {
            if (instance == null) {
                instance = new VisitorAccount(context);
            }
            return instance;
        }
    }

    private VisitorAccount(final Context context) {
        // Uses a fixed user id string and LoginType.UNKNOWN, since a visitor has no real user
        // behind it.
        super(context, "VisitorAccount", LoginType.UNKNOWN);
    }

    private RuntimeException createUnsupportedException() {
        // A single factory, so every unsupported call throws the same exception type and message.
        return new UnsupportedOperationException("Should not be called for a VisitorAccount");
    }

    @Override
    public void markPnrsSyncStale() {
        throw createUnsupportedException();
    }

    @Override
    public void markUserSyncStale() {
        throw createUnsupportedException();
    }

    @Override
    public void setAuthToken(final String authToken) {
        throw createUnsupportedException();
    }

    @Override
    public void setFirstSyncState(final FirstSyncState firstSyncState) {
        throw createUnsupportedException();
    }

    @Override
    public void setLastPnrsSyncSince(final String lastPnrsSync) {
        throw createUnsupportedException();
    }

    @Override
    public void setLastUserSyncSince(final String lastUserSync) {
        throw createUnsupportedException();
    }

    @Override
    public void signOut() {
        throw createUnsupportedException();
    }

    @Override
    public void removeListener(final UserListener listener) {
        // Listeners are ignored for a visitor
    }

    @Override
    public void markPnrsSynced() {
        throw createUnsupportedException();
    }

    @Override
    public void markUserSynced() {
        throw createUnsupportedException();
    }

    @Override
    public String getAccountName() {
        // Returns null instead of throwing, so identity lookups work on a visitor without a type
        // check.
        return null;
    }

    @Override
    public AccountInfo getAccount() {
        return null;
    }

    @Override
    public String getAuthToken() {
        return null;
    }

    @Override
    public CompanionManager getSyncController() {
        // A visitor has no companion manager, so callers receive null and must handle it.
        return null;
    }

    @Override
    public FirstSyncState getFirstSyncState() {
        throw createUnsupportedException();
    }

    @Override
    public long getLastAuthTokenRefreshTimestamp() {
        throw createUnsupportedException();
    }

    @Override
    public String getLastPnrsSyncSince() {
        throw createUnsupportedException();
    }

    @Override
    public String getLastUserSyncSince() {
        throw createUnsupportedException();
    }

    @Override
    public User getUser() {
        // We can have a null user
        return null;
    }

    @Override
    public boolean hasPnrsSyncTime() {
        throw createUnsupportedException();
    }

    @Override
    public boolean hasUserSyncTime() {
        throw createUnsupportedException();
    }

    @Override
    public boolean isAuthenticated() {
        // Always false, and refreshAuthStatus also always reports false, so a visitor can never
        // become authenticated.
        return false;
    }

    @Override
    public boolean refreshAuthStatus() {
        return false;
    }

    @Override
    public boolean isPnrsStale() {
        throw createUnsupportedException();
    }

    @Override
    public boolean isUserStale() {
        throw createUnsupportedException();
    }

    @Override
    public boolean isVisitor() {
        return true;
    }

    @Override
    public void addListener(final UserListener listener) {
        // Listeners are ignored for a visitor
    }

    @Override
    public void setAccountName(final String username) {
        throw createUnsupportedException();
    }
}
