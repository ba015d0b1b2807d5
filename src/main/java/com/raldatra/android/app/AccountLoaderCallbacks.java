package com.raldatra.android.app;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.util.Logger;

/**
 * Same as {@link androidx.loader.app.LoaderManager.LoaderCallbacks} but with built-in account loading.
 *
 * @param <D>
 *     The type of data handled by this callback.
 */
public abstract class AccountLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<D> {

    /**
     * Tag is shortened by the logger helper before use.
     */
    private static final String TAG = Logger.truncateTag("AccountLoaderCallbacks");

    /**
     * Never set in the shown code, so the debug logging below stays off unless a subclass or
     * reflection sets it.
     */
    private boolean loggingEnabled;

    /**
     * Returns the associated account.
     */
    @NonNull
    public abstract Account2 getAccount();

    @Override
    public void onLoadFinished(@NonNull Loader<D> loader, D data) {
        if (loggingEnabled) {
            Logger.logDebug(TAG, "[" + this + "] onLoadFinished - id=" + loader.getId());
        }
    }

    /**
     * Final so subclasses pick a loader only through createAccountLoader or createLoader, keeping
     * the account check in one place.
     */
    @NonNull
    @Override
    public final Loader<D> onCreateLoader(int id, @Nullable Bundle args) {
        if (loggingEnabled) {
            Logger.logDebug(TAG, "[" + this + "] onCreateLoader - id=" + id);
        }

        Account2 account = getAccount();

        // A signed-in account routes to createAccountLoader; otherwise createLoader is used. Both
        // default to null, so a subclass must override the one it needs.
        if (account.isAuthenticated()) {
            return createAccountLoader(id, args, account);
        } else {
            return createLoader(id, args);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<D> loader) {
        if (loggingEnabled) {
            Logger.logDebug(TAG, "[" + this + "] onLoaderReset - id=" + loader.getId());
        }
    }

    /**
     * Instantiate and return a new Loader for the given ID with account.
     *
     * @param id
     *     The ID whose loader is to be created.
     * @param args
     *     Any arguments supplied by the caller.
     * @param account
     *     The associated account (non-null)
     * @return A new Loader instance that is ready to start loading.
     */
    @Nullable
    public Loader<D> createAccountLoader(int id, @Nullable Bundle args, @NonNull Account2 account) {
        // Default returns null even though onCreateLoader promises a non-null loader.
        return null;
    }

    /**
     * Instantiate and return a new Loader for the given ID.
     *
     * @param id
     *     The ID whose loader is to be created.
     * @param args
     *     Any arguments supplied by the caller.
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader for more details.
     */
    @Nullable
    public Loader<D> createLoader(int id, @Nullable Bundle args) {
        // Default returns null; override when loaders must work without a valid account.
        return null;
    }

}
