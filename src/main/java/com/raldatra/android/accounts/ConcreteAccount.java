/*
 * Represents a signed-in user account. It binds an account name and user id to an AccountStore
 * entry, keeps the auth token and its "needs new token" flag both in memory and in per-account
 * preferences, and tracks how fresh the user and PNRS syncs are. Construction creates the store
 * account if it is missing, schedules periodic sync, saves the name and enables receivers. Content
 * observers on the main thread then reload the user row asynchronously, and request companion
 * updates while the account is authenticated. Loaded users reach listeners that are held by weak
 * reference. Sign-out undoes this setup and marks the instance stale, so afterwards it reports no
 * account and no authentication.
 */
package com.raldatra.android.accounts;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.raldatra.android.app.CompanionManager;
import com.raldatra.android.content.AccountChangedReceiver;
import com.raldatra.android.content.CompanionReceiver;
import com.raldatra.android.content.FcmRegistrationService;
import com.raldatra.android.content.IntentRetrier;
import com.raldatra.android.content.LocaleChangedReceiver;
import com.raldatra.android.content.PnrsRefreshReceiver;
import com.raldatra.android.content.UserPreferences;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.feature.login.LoginType;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.User;
import com.raldatra.android.lang.AccountException;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.FirstSyncState;
import com.raldatra.android.sync.SyncRequests;
import com.raldatra.android.util.FileUtils;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.PlayServicesUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ConcreteAccount extends Account2 {

    /**
     * Five minutes: a sync timestamp at or before the current time minus this delay counts as
     * stale.
     */
    private static final long STALE_DELAY_MS = TimeUnit.MINUTES.toMillis(5);
    /**
     * Negative, so an untouched timestamp is stale at once. With -300000, isUserStale checks
     * -300000 <= elapsed - 300000, which holds for any non-negative elapsedRealtime, while
     * hasUserSyncTime stays false.
     */
    public static final long UNSET_TIMESTAMP = -STALE_DELAY_MS;

    /**
     * Static, so a single monitor guards user, authToken, needsNewAuthToken, isStale and
     * accountName across every ConcreteAccount instance.
     */
    protected static final Object LOCK = new Object();

    private final CompanionManager syncController;
    /**
     * Uses the main looper, so both observers run onChange on the main thread, and a
     * UserQueryHandler created from there delivers its result on that thread too.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ContentObserver userObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form forwards to the two-argument one, so both platform callback
            // variants behave the same.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Any change to this user's row starts a fresh asynchronous load instead of reading
            // the provider on the main thread.
            startUserQuery();
        }
    };
    private final ContentObserver dataObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Don't sync if we are not authenticated
            if (ConcreteAccount.this.isAuthenticated()) {
                syncController.requestUpdate();
            }
        }
    };
    // Receives the user row loaded by the UserQueryHandler and notifies all the listeners
    private final UserQueryHandler.UserListener mUserListener = new UserQueryHandler.UserListener() {
        @Override
        public void onUserLoaded(final User user) {
            synchronized (LOCK) {
                // Assigned under LOCK so that getUser and the listener callbacks see the new user;
                // notification itself happens outside this block.
                ConcreteAccount.this.user = user;
            }
            notifyUserListeners();
        }
    };
    /**
     * Finishes the sign out once a token has been requested from the account store.
     */
    private AccountManagerCallback<Bundle> authTokenCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(final AccountManagerFuture<Bundle> future) {

            // Wipe everything as a whole
            applyAuthToken(null /* authToken */, true /* keepStoredToken */);

            // Also remove the local account
            accountStore.removeAccount(accountName);

            // The token from the finished request is used only to end its server session.
            // Cancelled, authenticator or I/O failures keep the local wipe done above and skip the
            // server call.
            try {
                final Bundle results = future.getResult();
                // "authtoken" is the AccountManager key for the token in the result bundle.
                final String authToken = results.getString("authtoken");
                refreshUserWithToken(authToken);
            } catch (OperationCanceledException exception) {
                // Ignored
            } catch (AuthenticatorException exception) {
                // Ignored
            } catch (IOException exception) {
                // Ignored
            }
        }
    };
    /**
     * Weak references keep registered listeners from holding their owners alive; entries whose
     * referent was collected are pruned during add, remove and notify.
     */
    private final List<WeakReference<UserListener>> listeners = new ArrayList<WeakReference<UserListener>>();
    /**
     * Cached token. Null means it has not been read yet, and getAuthToken then loads it from the
     * store.
     */
    private String authToken;
    /**
     * A flag indicating if the current {@link #authToken} is unusable and a new one is needed.
     */
    private boolean needsNewAuthToken;
    /**
     * These hold elapsedRealtime values and live only in memory, so a new instance starts unset
     * and therefore stale.
     */
    private long userSyncTimestamp = UNSET_TIMESTAMP;
    private long pnrsSyncTimestamp = UNSET_TIMESTAMP;
    private User user;
    private boolean isStale;

    // The name of the account. It can be changed with setAccountName.
    private String accountName;

    /**
     * The account store used by this account instance.
     */
    private final AccountStore accountStore;

    /* package */
    public static ConcreteAccount fromAccountName(
            final Context context,
            final String accountName,
            final String userId,
            final LoginType loginType) {
        // Reads the user row synchronously from the provider; the user is null when no row exists.
        // The store is obtained through AccountProvider.
        return new ConcreteAccount(context, loadUser(context, userId), accountName, userId, null, loginType);
    }

    /* package */
    public static ConcreteAccount fromUser(
            final Context context,
            final User user,
            final String authToken,
            final LoginType loginType) {
        // The account name comes from the user's email and the user id from the user's id, so user
        // must be non-null and have a non-empty email.
        return new ConcreteAccount(context, new User(user), user.email, user.id, authToken, loginType);
    }

    public ConcreteAccount(
            final Context context,
            final AccountStore accountStore,
            final User user,
            final String accountName,
            final String userId,
            final String authToken,
            final LoginType loginType) {

        super(context, userId, loginType);

        // Null and empty names are rejected before any observer is registered.
        if (TextUtils.isEmpty(accountName)) {
            throw new IllegalArgumentException("Parameter accountName cannot be empty or null");
        }

        this.accountName = accountName;

        this.user = user;
        // Watches only this user's row, with notifyForDescendants false.
        this.context
                .getContentResolver()
                .registerContentObserver(ProviderContract.Users.forId(getUserId()), false, userObserver);

        this.accountStore = accountStore;
        // The store and the companion manager must both be assigned before initialize, which reads
        // each of them.
        this.syncController = CompanionManager.getInstance(this.context.getApplicationContext(), this);

        // Saved as the enum ordinal, so reordering the LoginType constants changes what previously
        // saved values mean.
        getPreferences().edit().putInt("prefs:accountLoginType", loginType.ordinal()).apply();

        initialize();
        // The token is applied only after initialize has created the store account.
        if (!TextUtils.isEmpty(authToken)) {
            setAuthToken(authToken);
        }
    }

    private ConcreteAccount(
            final Context context, final User user,
            final String accountName,
            final String userId,
            final String authToken,
            final LoginType loginType) {

        this(context, AccountProvider.getStore(context.getApplicationContext()), user, accountName, userId, authToken, loginType);
    }

    private void createAccountIfNeeded() {

        Logger.logDebug("ConcreteAccount", "createAccountIfDoesNotExist()");

        // Store lookup by name; null means no sync account exists yet.
        final AccountInfo account = accountStore.getSyncAccount(accountName);
        if (account == null) {
            if (!accountStore.createAccount(accountName)) {
                // Reached from initialize, so a creation failure makes the constructor throw.
                throw new AccountException("Unable to create an account with name " + accountName);
            }

            // Re-read after creation; the token and the periodic sync are set only when the new
            // account can be found.
            final AccountInfo newAccount = accountStore.getSyncAccount(accountName);

            if (newAccount != null) {
                accountStore.storeAuthToken(accountName, authToken);
                SyncRequests.schedulePeriodicSync(newAccount);
            }
        }
    }

    /**
     * Deletes the server session of the token and, on success, queues push unregistration; a null or empty token does
     * nothing.
     */
    private void refreshUserWithToken(final String authToken) {

        if (!TextUtils.isEmpty(authToken)) {
            getApiClient().deleteCurrentSession(authToken).enqueue(
                    new ApiCallback<ResponseBody>() {
                        @Override
                        protected void handleResponse(ResponseBody body, Response raw) {
                            // Unregistration happens only on a successful response; failures and
                            // errors are silently ignored.
                            // Unregister from push notifications if the Play Services are available
                            if (PlayServicesUtils.isAvailable(ConcreteAccount.this.context)) {
                                final Intent intent = FcmRegistrationService.createUnregistrationIntent(
                                        ConcreteAccount.this.context, ConcreteAccount.this.getUserId());
                                FcmRegistrationService.enqueueRegistration(ConcreteAccount.this.context, intent);
                            }
                        }

                        @Override
                        protected void onRequestFinished(boolean success) {
                        }
                    });
        }
    }

    private void initialize() {

        // Restored from preferences, so a token marked unusable before a restart still makes
        // isAuthenticated false.
        needsNewAuthToken = getPreferences().getBoolean("prefs:needNewAuthToken", false);

        // Initialize the account.
        createAccountIfNeeded();
        // Runs after createAccountIfNeeded, which throws on failure, so the name is saved only
        // once a store account exists.
        saveAccountNameAndEnableReceivers();

        // Observe the whole provider.
        context
                .getContentResolver()
                .registerContentObserver(ProviderContract.contentUri, false, dataObserver);
    }

    private static User loadUser(final Context context, final String userId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ProviderContract.Users.forId(userId),
                    UserColumns.PROJECTION,
                    null,
                    null, null);

            // Only the row the cursor is on is mapped; the finally block closes the cursor on both
            // return and exception.
            if (CursorUtils2.hasRows(cursor)) {
                return User.fromCursor(cursor);
            }
        } finally {
            CursorUtils2.closeQuietly(cursor);
        }

        return null;
    }

    private void startUserQuery() {
        // Creates a new handler for each change, and each one delivers at most one user to
        // mUserListener.
        new UserQueryHandler(context.getContentResolver(), getUserId(), mUserListener).startUserQuery();
    }

    private void notifyUserListeners() {

        // Notify all our listeners that the user data is complete.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            final WeakReference<UserListener> listenerRef = listeners.get(i);

            final UserListener listener = listenerRef.get();
            if (listener == null) {
                listeners.remove(i);
            } else {
                // Each callback runs under LOCK, so the user passed cannot change during
                // notification. A listener that calls back into this class re-enters the same
                // monitor without blocking.
                synchronized (LOCK) {
                    listener.onUserUpdated(user);
                }
            }
        }
    }

    private void saveAccountNameAndEnableReceivers() {

        // Persist the account name and enable the receivers.
        UserPreferences.getInstance(context, getUserId()).edit()
                .putString("prefs:accountName", accountName).apply();
        // The account-changed and locale receivers are always enabled; the companion receiver is
        // enabled only when the companion manager is.
        AccountChangedReceiver.setEnabled(context, true);
        CompanionReceiver.setEnabled(context, syncController.isEnabled());
        LocaleChangedReceiver.setEnabled(context, true);
    }

    private void deleteAccountData() {

        // There are three cases. A cached token is used directly. With no cached token but an
        // existing store account, an authenticated account asks the store for the token and
        // finishes in authTokenCallback, while any other account drops its local token state and
        // store account straight away. With neither a cached token nor a store account, nothing is
        // removed.
        if (!TextUtils.isEmpty(authToken)) {
            // Ends the server session before applyAuthToken clears the field; the token is passed
            // as an argument, so the request keeps it.
            refreshUserWithToken(authToken);
            // keepStoredToken true skips clearAuthToken. The old token is still invalidated, and
            // needsNewAuthToken becomes true.
            applyAuthToken(null /* authToken */, true /* keepStoredToken */);

            // Also remove the local account.
            accountStore.removeAccount(accountName);
        } else if (getAccount() != null) {
            if (isAuthenticated()) {
                // The callback finishes the cleanup once the token request completes.
                accountStore.getAuthTokenAsync(accountName, authTokenCallback);
            } else {
                applyAuthToken(null /* authToken */, true /* keepStoredToken */);

                // Also remove the local account.
                accountStore.removeAccount(accountName);
            }
        }

        synchronized (LOCK) {
            // From here on, getAccount returns null and isAuthenticated returns false, which is
            // why the branch above reads them first.
            isStale = true;
        }

        // Stops provider changes from requesting companion updates while the data is deleted.
        context.getContentResolver().unregisterContentObserver(dataObserver);

        // Delete the provider data.
        context.getContentResolver().delete(ProviderContract.authorityUri, null, null);

        // Release the companion manager
        CompanionManager.release(context, this);

        // Also clear the cache
        FileUtils.deleteRecursively(context.getCacheDir());

        // Drop our configuration
        getPreferences().clear();

        // Sent after the preferences are cleared, carrying the account name still held in the
        // field.
        IntentRetrier.sendRetryBroadcast(context, PnrsRefreshReceiver.createIntent(context, accountName));

        // Disable our receivers
        CompanionReceiver.setEnabled(context, false);
        LocaleChangedReceiver.setEnabled(context, false);
    }

    private void applyAuthToken(final String authToken, final boolean keepStoredToken) {

        synchronized (LOCK) {
            // Nothing happens when the token is unchanged, so repeated calls with the same value
            // do not invalidate it. Example: old "a", new null, keepStoredToken true. "a" is
            // invalidated, needsNewAuthToken ends true and is persisted, the stored token is kept,
            // the field becomes null and the refresh timestamp becomes -1. With new "b" instead,
            // the flag ends false and "b" is stored.
            if (!TextUtils.equals(this.authToken, authToken)) {

                needsNewAuthToken = false;

                // First invalidate the old token if need be
                if (!TextUtils.isEmpty(this.authToken)) {
                    accountStore.invalidateAuthToken(this.authToken);
                    needsNewAuthToken = true;
                }

                // Store or forget the token. Don't forget to update the needsNewAuthToken flag
                // accordingly.
                if (!TextUtils.isEmpty(authToken)) {
                    accountStore.storeAuthToken(accountName, authToken);
                    needsNewAuthToken = false;
                } else if (!keepStoredToken) {
                    accountStore.clearAuthToken(accountName);
                }

                getPreferences()
                        .edit()
                        .putBoolean("prefs:needNewAuthToken", needsNewAuthToken)
                        .apply();

                // Finally, update the in-memory token and the refresh timestamp
                this.authToken = authToken;

                // Records wall-clock time for a new token and -1 when the token is cleared,
                // matching the default read by getLastAuthTokenRefreshTimestamp.
                setLastAuthTokenRefreshTimestamp(
                        !TextUtils.isEmpty(authToken) ? System.currentTimeMillis() : -1L);
            }
        }
    }

    @Override
    public void markPnrsSyncStale() {
        // Zero makes hasPnrsSyncTime false and isPnrsStale true until markPnrsSynced is called.
        pnrsSyncTimestamp = 0;
    }

    @Override
    public void markUserSyncStale() {
        // Zero makes hasUserSyncTime false and isUserStale true until markUserSynced is called.
        userSyncTimestamp = 0;
    }

    @Override
    public void setAuthToken(final String authToken) {
        // keepStoredToken is false, so a null or empty token also clears the token held in the
        // store.
        applyAuthToken(authToken, false /* keepStoredToken */);
    }

    @Override
    public void setFirstSyncState(final FirstSyncState firstSyncState) {
        getPreferences()
                .edit()
                .putInt("prefs:firstSyncState", firstSyncState.getValue())
                .apply();
    }

    @Override
    public void setLastPnrsSyncSince(final String lastPnrsSync) {
        getPreferences()
                .edit().putString("prefs:lastPnrsSyncSince", lastPnrsSync)
                .apply();
    }

    @Override
    public void setLastUserSyncSince(final String lastUserSync) {
        getPreferences()
                .edit().putString("prefs:lastUserSyncSince", lastUserSync)
                .apply();
    }

    @Override
    public void signOut() {
        Logger.logDebug("ConcreteAccount", "signOut()");
        deleteAccountData();
    }

    @Override
    public void removeListener(final UserListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            final UserListener inner = listeners.get(i).get();
            if (inner == null || inner == listener) {
                listeners.remove(i);
            }
        }
    }

    @Override
    public void markPnrsSynced() {
        // Monotonic clock, unaffected by wall-clock changes, and compared against elapsedRealtime
        // in isPnrsStale.
        pnrsSyncTimestamp = SystemClock.elapsedRealtime();
    }

    @Override
    public void markUserSynced() {
        userSyncTimestamp = SystemClock.elapsedRealtime();
    }

    @Override
    public String getAccountName() {
        synchronized (LOCK) {
            return accountName;
        }
    }

    @Override
    public AccountInfo getAccount() {
        synchronized (LOCK) {
            // Once signed out, the store is never consulted, even if an account with this name
            // exists again.
            if (isStale) {
                return null;
            }
        }

        // Runs outside LOCK, so a concurrent rename may be seen either before or after it happens.
        return accountStore.getSyncAccount(accountName);
    }

    @Override
    public String getAuthToken() {
        // Returns null while the token is flagged unusable or after sign-out, whatever the store
        // holds.
        if (!isAuthenticated()) {
            return null;
        }

        synchronized (LOCK) {
            if (authToken == null) {
                // Lazy load: only a null field triggers a store read, and an empty string is
                // returned as it is.
                authToken = accountStore.getAuthToken(accountName);
            }
            return authToken;
        }
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        final ConcreteAccount that = (ConcreteAccount) o;

        // Two instances are equal only if the base class considers them equal and their current
        // names match. Because setAccountName can change the name, renaming an instance also
        // changes its hashCode.
        return accountName.equals(that.accountName);
    }

    public void setLastAuthTokenRefreshTimestamp(long timestamp) {
        getPreferences()
                .edit()
                .putLong("prefs:lastAuthTokenRefreshTimestamp", timestamp)
                .apply();
    }

    @Override
    public CompanionManager getSyncController() {
        return syncController;
    }

    @Override
    public FirstSyncState getFirstSyncState() {
        // Falls back to NONE when nothing was saved, or after sign-out has cleared the
        // preferences.
        final int firstSyncState = getPreferences().getInt(
                "prefs:firstSyncState",
                FirstSyncState.NONE.getValue());
        return FirstSyncState.fromValue(firstSyncState);
    }

    @Override
    public int hashCode() {

        int result = super.hashCode();
        // Combines the same state that equals compares.
        return 31 * result + accountName.hashCode();
    }

    @Override
    public long getLastAuthTokenRefreshTimestamp() {
        // -1 means no token has been applied yet, or the token was cleared.
        return getPreferences().getLong("prefs:lastAuthTokenRefreshTimestamp", -1);
    }

    @Override
    public String getLastPnrsSyncSince() {
        return getPreferences()
                .readString("prefs:lastPnrsSyncSince");
    }

    @Override
    public String getLastUserSyncSince() {
        return getPreferences()
                .readString("prefs:lastUserSyncSince");
    }

    @Override
    public User getUser() {
        synchronized (LOCK) {
            return user;
        }
    }

    @Override
    public boolean hasPnrsSyncTime() {
        // Positive only after markPnrsSynced; both zero and UNSET_TIMESTAMP count as having no
        // sync time.
        return pnrsSyncTimestamp > 0;
    }

    @Override
    public boolean hasUserSyncTime() {
        return userSyncTimestamp > 0;
    }

    @Override
    public boolean isAuthenticated() {
        synchronized (LOCK) {
            // Both flags are read under one lock, so callers see a single consistent state.
            return !isStale && !needsNewAuthToken;
        }
    }

    @Override
    public String toString() {

        synchronized (LOCK) {
            return "ConcreteAccount{" +
                    "mAccountName='" + accountName + '\'' +
                    ", mUserId='" + getUserId() + '\'' +
                    ", mAuthToken='" + authToken + '\'' +
                    ", mIsStale='" + isStale + '\'' +
                    '}';
        }
    }

    @Override
    public boolean refreshAuthStatus() {
        synchronized (LOCK) {
            // Drops the stored token when the cached one is known to be unusable. The flag itself
            // stays set, so the result is false in that case.
            if (needsNewAuthToken) {
                this.accountStore.clearAuthToken(accountName);
            }
            return isAuthenticated();
        }
    }

    @Override
    public boolean isPnrsStale() {
        // Example: a sync at elapsed 1000000 ms. At 1300000 the bound is 1000000, and 1000000 <=
        // 1000000, so the data becomes stale exactly five minutes later.
        return pnrsSyncTimestamp <= SystemClock.elapsedRealtime() - STALE_DELAY_MS;
    }

    @Override
    public boolean isUserStale() {
        return userSyncTimestamp <= SystemClock.elapsedRealtime() - STALE_DELAY_MS;
    }

    @Override
    public boolean isVisitor() {
        return false;
    }

    @Override
    public void addListener(final UserListener listener) {
        // A single backward pass both prunes cleared references and checks identity, so the same
        // listener object is never added twice. Callers must keep their own strong reference, or
        // the listener is dropped without notice.
        int i = listeners.size() - 1;
        boolean contains = false;
        while (i >= 0) {
            final WeakReference<UserListener> listenerRef = listeners.get(i);
            UserListener s = listenerRef.get();
            if (s == null) {
                listeners.remove(i);
            } else if (s == listener) {
                contains = true;
            }
            i--;
        }

        if (!contains) {
            listeners.add(new WeakReference<UserListener>(listener));
        }
    }

    @Override
    public void setAccountName(final String username) {

        synchronized (LOCK) {
            // Does nothing for an unchanged name. Otherwise the store rename, the field update,
            // the sync rescheduling and the saved name all happen together under LOCK.
            if (!TextUtils.equals(accountName, username)) {

                this.accountStore.renameAccount(this.accountName, username);
                this.accountName = username;

                // Reschedule the periodic sync for the renamed account.
                SyncRequests.schedulePeriodicSync(getAccount());

                // Store the new username when everything is done
                getPreferences()
                        .edit().putString("prefs:accountName", username).apply();
            }
        }
    }

    /**
     * Runs the user-row query off the calling thread through AsyncQueryHandler. It hands the
     * mapped User, or null when no row matches, to the listener on the looper of the thread that
     * created the handler.
     */
    private static final class UserQueryHandler extends AsyncQueryHandler {

        /**
         * Tag echoed back to onQueryComplete; results carrying any other token are ignored.
         */
        private static final int TOKEN_USER_QUERY = 2015051518;

        private final WeakReference<UserListener> listenerRef;
        private final String userId;

        public UserQueryHandler(final ContentResolver contentResolver,
                                final String userId,
                                final UserListener listener) {

            super(contentResolver);
            this.userId = userId;
            this.listenerRef = new WeakReference<UserListener>(listener);
        }

        public void startUserQuery() {
            // userId is passed as the cookie, but onQueryComplete does not read it.
            this.startQuery(TOKEN_USER_QUERY,
                    this.userId,
                    ProviderContract.Users.forId(this.userId),
                    UserColumns.PROJECTION, null, null, null);
        }

        @Override
        protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {

            if (token == TOKEN_USER_QUERY) {
                final User user;
                if (CursorUtils2.hasRows(cursor)) {
                    user = User.fromCursor(cursor);
                } else {
                    user = null;
                }

                // The cursor is closed after mapping and before the listener runs, so listeners
                // never see it.
                CursorUtils2.closeQuietly(cursor);
                final UserListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onUserLoaded(user);
                }
            }
        }

        private interface UserListener {

            void onUserLoaded(User user);
        }
    }

    private interface UserColumns {

        /**
         * This column order is the projection passed to both the synchronous and the asynchronous
         * user queries.
         */
        String[] PROJECTION = new String[]{
                "user_id",
                "user_address_id",
                "user_authentication_schemes",
                "user_concur_id",
                "user_email",
                "user_first_name",
                "user_flexibility_filter",
                "user_godparent_token",
                "user_is_email_confirmed",
                "user_last_name",
                "user_oldest_departure_date",
                "user_organization_id",
                "user_permissions",
                "user_preferred_supervisor_id",
                "user_third_party_id",
                "user_wants_ics",
                "user_wants_newsletter",
                "user_wants_proof_of_travel",
                "user_sgp_migration_status"
        };
    }
}
