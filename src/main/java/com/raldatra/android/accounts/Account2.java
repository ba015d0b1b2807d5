package com.raldatra.android.accounts;

import android.content.Context;
import android.text.TextUtils;

import com.raldatra.android.app.CompanionManager;
import com.raldatra.android.app.PreferenceStoreBase;
import com.raldatra.android.content.UserPreferences;
import com.raldatra.android.feature.login.LoginType;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.model.User;
import com.raldatra.android.util.LocaleUtils;

/**
 * Model object representing one user account.
 */
public abstract class Account2 {
    protected final Context context;
    private String primaryName;
    private String secondaryName;
    private final ApiClient apiClient;
    private final PreferenceStoreBase preferenceStore;
    private final String userId;
    private final LoginType loginType;

    protected Account2(Context context, String userId, LoginType loginType) {
        // userId is required because the API client and the preference store are both looked up
        // per user.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("Parameter userId cannot be empty or null");
        }

        this.userId = userId;
        // The application context is kept so that an account never holds on to an Activity.
        this.context = context.getApplicationContext();
        // Each account gets the API client and preference store tied to its userId.
        this.apiClient = ApiClient.getInstance(this.context, userId);
        this.preferenceStore = UserPreferences.getInstance(this.context, userId);
        this.loginType = loginType;
    }

    public static Account2 getVisitor(Context context) {
        return VisitorAccount.getInstance(context);
    }

    public static Account2 fromUser(Context context, User user, String authToken, LoginType loginType) {
        return ConcreteAccount.fromUser(context, user, authToken, loginType);
    }

    public static Account2 fromAccountName(Context context, String accountName, String userId, LoginType loginType) {
        return ConcreteAccount.fromAccountName(context, accountName, userId, loginType);
    }

    public static Account2 create(Context context, User user, String authToken, LoginType loginType) {
        return fromUser(context, user, authToken, loginType);
    }

    public static Account2 create(Context context, String accountName, String userId, LoginType loginType) {
        return fromAccountName(context, accountName, userId, loginType);
    }

    public static Account2 createEmpty(Context context) {
        return getVisitor(context);
    }

    public void setNames(String primaryName, String secondaryName) {
        this.primaryName = primaryName;
        this.secondaryName = secondaryName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Subclasses never equal each other, even when the userId matches, because the classes
        // must match exactly.
        if (o == null || getClass() != o.getClass()) return false;

        Account2 account = (Account2) o;

        return userId.equals(account.userId);
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }

    public abstract String getAccountName();

    public abstract AccountInfo getAccount();

    /** The country of the app's locale: the market whose cards the account is offered. */
    public String getCountry() {
        return LocaleUtils.getAppLocale(context).getCountry();
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public abstract CompanionManager getSyncController();

    public abstract String getAuthToken();

    public abstract long getLastAuthTokenRefreshTimestamp();

    public abstract User getUser();

    public abstract boolean isAuthenticated();

    public String getPrimaryName() {
        return primaryName;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    public PreferenceStoreBase getPreferences() {
        return preferenceStore;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Check if the current user is the Visitor.
     *
     * @return True if the user is a visitor.
     */
    public abstract boolean isVisitor();

    /**
     * Attach a listener to know when the user as changed.
     *
     * @param listener the listener to attach.
     */
    public abstract void addListener(UserListener listener);

    /**
     * Remove a listener to stop listening to User updates.
     *
     * @param listener the listener to remove.
     */
    public abstract void removeListener(UserListener listener);

    public abstract boolean refreshAuthStatus();

    /**
     * Renames the account.
     *
     * @param accountName the new account name.
     */
    public abstract void setAccountName(String accountName);

    public abstract void setAuthToken(String authToken);

    public abstract void signOut();

    public abstract com.raldatra.android.sync.FirstSyncState getFirstSyncState();

    public abstract void setFirstSyncState(com.raldatra.android.sync.FirstSyncState firstSyncState);

    public abstract boolean hasUserSyncTime();

    public abstract boolean hasPnrsSyncTime();

    public abstract String getLastUserSyncSince();

    public abstract void setLastUserSyncSince(String lastUserSyncSince);

    public abstract String getLastPnrsSyncSince();

    public abstract void setLastPnrsSyncSince(String lastPnrsSyncSince);

    public abstract void markUserSynced();

    public abstract boolean isUserStale();

    public abstract void markUserSyncStale();

    public abstract void markPnrsSynced();

    public abstract boolean isPnrsStale();

    public abstract void markPnrsSyncStale();

    // The callers across the app use these names for the members above.

    public String getName() {
        return getAccountName();
    }

    public void setName(String accountName) {
        setAccountName(accountName);
    }

    /**
     * The account is named by the user's email, so a new email renames it.
     */
    public void setEmail(String email) {
        setAccountName(email);
    }

    /**
     * A professional account is one signed in through its company's single sign-on.
     */
    public boolean isPro() {
        return loginType == LoginType.SSO;
    }

    public String getUsername() {
        return getAccountName();
    }

    public String getLogin() {
        return getAccountName();
    }

    public String getId() {
        return getUserId();
    }

    public AccountInfo getInfo() {
        return getAccount();
    }

    public AccountInfo getAndroidAccount() {
        return getAccount();
    }

    public boolean isLoggedIn() {
        return isAuthenticated();
    }

    public boolean isSignedIn() {
        return isAuthenticated();
    }

    public boolean isActive() {
        return isAuthenticated();
    }

    public boolean isAnonymous() {
        return isVisitor();
    }

    public boolean isGuest() {
        return isVisitor();
    }

    /**
     * A signed-in account searches for its own passengers, so its searches need passenger ids.
     */
    public boolean requiresPassengers() {
        return isAuthenticated();
    }

    /**
     * An account that needs no passengers completes a search from its route alone.
     */
    public boolean canComplete() {
        return !requiresPassengers();
    }

    public boolean hasUser() {
        return getUser() != null;
    }

    public ApiClient getApi() {
        return apiClient;
    }

    public ApiClient getApiService() {
        return apiClient;
    }

    public ApiClient getService() {
        return apiClient;
    }

    /**
     * The visitor books in an anonymous session.
     */
    public boolean isSessionAccount() {
        return isVisitor();
    }

    public CompanionManager getSyncer() {
        return getSyncController();
    }

    public String getAccessToken() {
        return getAuthToken();
    }

    public void setAccessToken(String accessToken) {
        setAuthToken(accessToken);
    }

    public long getAccessTokenTimestamp() {
        return getLastAuthTokenRefreshTimestamp();
    }

    public void delete() {
        signOut();
    }

    /**
     * A listener to listen to user updates.
     */
    public interface UserListener {
        /**
         * Called when the user instance has been updated.
         *
         * @param user the updated user.
         */
        void onUserUpdated(User user);
    }
}
