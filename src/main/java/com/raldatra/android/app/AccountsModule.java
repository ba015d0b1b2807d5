package com.raldatra.android.app;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.accounts.AccountProvider;
import com.raldatra.android.accounts.AccountStore;
import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.content.UserPreferences;
import com.raldatra.android.feature.login.LoginType;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.ObjectUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A central class for handling everything account related.
 * <p>
 * Do not use setCurrentAccount() unless you know what you are doing and that you absolutely need
 * it.
 * </p>
 */
public final class AccountsModule {

    private static final String TAG = Logger.truncateTag("AccountsModule");

    /**
     * Preference key holding the set of stored user ids.
     */
    private static final String PREF_NAME = "prefs:userIds";

    public interface AccountChangeListener {

        /**
         * Called whenever the currently selected account has changed.
         *
         * @param old
         *     The old account, or an empty account if there was no selected account. This account is never
         *     {@code null}.
         * @param account
         *     The newly selected account, never {@code null}.
         */
        void onAccountChanged(@NonNull Account2 old, @NonNull Account2 account);

    }

    /**
     * Guards the accounts set; distinct from currentAccountLock, which guards currentAccount.
     */
    private static final Object instanceLock = new Object();
    private static AccountsModule instance;

    /**
     * Locks on the class object, not instanceLock, so creation never contends with account access.
     */
    public static AccountsModule getInstance(Context context) {
        synchronized (AccountsModule.class) {
            if (instance == null) {
                // use the ApplicationContext to avoid holding a reference to the Activity and make this class
                // a true singleton
                instance = new AccountsModule(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * The accounts instance, null if undefined. MUST BE ACCESSED USING {@code synchronized(instanceLock)}.
     */
    private Set<Account2> accounts;

    /**
     * The current account, null if undefined. MUST BE ACCESSED USING {@code synchronized(currentAccountLock)}.
     */
    private Account2 currentAccount;

    private static final Object currentAccountLock = new Object();

    /**
     * Not guarded by a lock, so listener add, remove and notify are expected on one thread.
     */
    private final List<WeakReference<AccountChangeListener>> listeners = new ArrayList<>();

    private final Context context;
    private final AccountStore accountManager;

    AccountsModule(Context context, AccountStore accountManager) {
        this.context = context;
        this.accountManager = accountManager;
    }

    private AccountsModule(Context context) {
        this(context, AccountProvider.getStore(context));
    }

    /**
     * A rename is the same user id with an unequal account; two nulls, or one null, never count as
     * a rename.
     */
    private boolean isRename(@Nullable Account2 oldAccount, @Nullable Account2 newAccount) {
        final boolean sameUserId = oldAccount != null
                && newAccount != null
                && oldAccount.getUserId().equals(newAccount.getUserId());
        final boolean nullOrEqual = ObjectUtils.equalsNullable(oldAccount, newAccount);

        return sameUserId && !nullOrEqual;
    }

    /**
     * Lazy load; callers must hold instanceLock. A user id is kept only if its stored name is
     * non-empty and the store still has a matching sync account, so stale ids silently drop out.
     */
    private void loadAccounts() {
        if (accounts == null) {
            Context context = this.context;
            Set<String> userIds = AppPreferences.getInstance(context).getStringSet(PREF_NAME, null);
            if (userIds == null) {
                userIds = Collections.emptySet();
            }

            accounts = new HashSet<>(userIds.size());
            for (String userId : userIds) {
                UserPreferences userPref = UserPreferences.getInstance(context, userId);
                String accountName = userPref.readString("prefs:accountName");

                if (!TextUtils.isEmpty(accountName)) {
                    if (accountManager.getSyncAccount(accountName) != null) {
                        LoginType loginType = readLoginType(userPref);
                        accounts.add(Account2.create(context, accountName, userId, loginType));
                    }
                }
            }
        }
    }

    /**
     * Callbacks run while setCurrentAccount holds currentAccountLock.
     */
    private void notifyListeners(Account2 old, Account2 current) {
        // iterate backwards as elements may be removed from the list
        for (int i = listeners.size() - 1; i >= 0; i--) {
            final WeakReference<AccountChangeListener> reference = listeners.get(i);
            final AccountChangeListener listener = reference.get();

            if (listener != null) {
                listener.onAccountChanged(old, current);
            } else {
                // prune the list from GC-ed weak references
                listeners.remove(i);
            }
        }
    }

    /**
     * Reads the stored LoginType.
     *
     * @param preferences
     *     cannot be null
     *
     * @return the loginType
     */
    private LoginType readLoginType(@NonNull UserPreferences preferences) {
        // -1 marks "no stored value". Any other value indexes LoginType.values(), so reordering
        // that enum changes how stored values map, and an out-of-range value throws.
        int loginType = preferences.getInt("prefs:accountLoginType", -1);

        if (loginType == -1) {
            // no stored login type defaults to EMAIL
            return LoginType.EMAIL;
        }

        return LoginType.values()[loginType];
    }

    /**
     * Forwards the user id to Crashlytics.
     */
    private void setCrashlyticsUser(String userId) {
        // Set crashlytics user_id
        FirebaseCrashlytics.getInstance().setUserId(userId);
        // Set crashlytics custom parameter
        FirebaseCrashlytics.getInstance().setCustomKey("ct_user_id", userId);
    }

    /**
     * True only when an old account exists and the new one is null or has a different user id.
     */
    private boolean isUserIdChanged(@Nullable Account2 oldAccount, @Nullable Account2 newAccount) {
        final boolean haveOldAccount = oldAccount != null;
        final boolean sameUserId = oldAccount != null
                && newAccount != null
                && oldAccount.getUserId().equals(newAccount.getUserId());
        return haveOldAccount && !sameUserId;
    }

    /**
     * Only user ids are persisted; names and login types are read back per user in loadAccounts.
     * Callers must hold instanceLock.
     */
    private void saveAccounts() {
        Set<String> userIds = new HashSet<>(accounts.size());
        for (Account2 account : accounts) {
            userIds.add(account.getUserId());
        }
        AppPreferences.getInstance(context)
                .edit()
                .putStringSet(PREF_NAME, userIds)
                .apply();
    }

    /**
     * Remove then add so an equal but newer instance replaces the stored one, since HashSet.add
     * keeps the existing element.
     */
    public void addAccount(@NonNull Account2 account) {
        ObjectUtils.checkNotNullObject(account);
        synchronized (instanceLock) {
            loadAccounts();

            // remove account if it already exists so the given instance replaces it
            accounts.remove(account);

            // now add account
            accounts.add(account);
            saveAccounts();
        }
    }

    /**
     * Makes the next callers of {@link #getAccounts()} reload the accounts.
     */
    void invalidateAccounts() {
        synchronized (instanceLock) {
            accounts = null;
        }
    }

    /**
     * Returns a list of all the currently stored account (signed in).
     */
    @NonNull
    public Set<Account2> getAccounts() {
        synchronized (instanceLock) {
            loadAccounts();
            // Read-only view of the live set; later changes show through it.
            return Collections.unmodifiableSet(accounts);
        }
    }

    /**
     * Returns the currently selected account, which can be an empty account if there was no previously selected
     * account.
     */
    @NonNull
    public Account2 getCurrentAccount() {
        // With no current account, the first account in hash-set order is picked, so the choice
        // among several is not stable.
        synchronized (currentAccountLock) {
            if (currentAccount == null) {
                for (Account2 account : getAccounts()) {
                    if (account != null) {
                        currentAccount = account;
                        break;
                    }
                }
            }
            if (currentAccount != null) {
                final String userId = currentAccount.getUserId();

                // Every call resends the user id to Crashlytics.
                try {
                    // Forward to Crashlytics
                    setCrashlyticsUser(userId);
                } catch (Throwable t) {
                    // Crashlytics failures are ignored here
                }
            } else {
                // The empty account is cached, so later calls return it until setCurrentAccount
                // replaces it.
                currentAccount = Account2.createEmpty(context);
            }
            return currentAccount;
        }
    }

    /**
     * Identity comparison prevents registering the same listener twice; stale references are
     * pruned on the same pass.
     */
    public void addListener(@NonNull AccountChangeListener listener) {
        boolean alreadyRegistered = false;
        for (int i = listeners.size() - 1; i >= 0; i--) {
            final WeakReference<AccountChangeListener> reference = listeners.get(i);
            final AccountChangeListener target = reference.get();

            if (target == null) {
                // prune the list of GC-ed weak references
                listeners.remove(i);
            } else if (target == listener) {
                alreadyRegistered = true;
            }
        }

        if (!alreadyRegistered) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * delete() runs outside the instanceLock block, and only when the account was stored.
     */
    public void removeAccount(Account2 account) {
        ObjectUtils.checkNotNullObject(account);
        synchronized (instanceLock) {
            loadAccounts();
            if (!accounts.contains(account)) {
                Logger.logInfo(TAG, "The account with name " + account.getName() + " and userId "
                        + account.getUserId() + " is not connected");
                return;
            }

            // remove account
            accounts.remove(account);
            saveAccounts();
        }
        // out of synchronized block
        account.delete();
    }

    /**
     * Rename the current account without notifying listeners. Only use this method if not changing the
     * {@link Account2#getUserId() userId}.
     *
     * @throws IllegalStateException
     *     there's no current account.
     */
    public void renameCurrentAccount(String newName) {
        synchronized (currentAccountLock) {
            if (currentAccount == null) {
                throw new IllegalStateException("No current account to rename");
            }
            // Renames in place; invalidateAccounts forces the next getAccounts to rebuild from
            // preferences.
            currentAccount.setName(newName);

            invalidateAccounts();
        }
    }

    /**
     * Define the default account active and notify every listener registered with
     * {@link #addListener(AccountChangeListener)}.
     * <p>
     * Do not use this method unless you know what you are doing and that you absolutely need it.
     * </p>
     *
     * @param account
     *     the new current account, or {@code null} if there's none.
     *
     * @throws IllegalArgumentException
     *     if you want to rename the current account (= same userId)
     */
    public void setCurrentAccount(@Nullable Account2 account) {
        // Called before taking currentAccountLock; it may select a first account or an empty
        // account as "old".
        final Account2 old = getCurrentAccount();
        synchronized (currentAccountLock) {
            if (isRename(old, account)) {
                throw new IllegalArgumentException("If you want to rename an account, "
                        + "you should use renameCurrentAccountName()");
            }
            // Switching to a different user removes the old account; passing null also removes it.
            if (isUserIdChanged(old, account)) {
                // remove old account if and only if the old userId and new userId are different
                removeAccount(old);
            }

            if (account != null) {
                addAccount(account);
            }

            currentAccount = account;

            final Account2 notNullAccount;
            final String key;
            if (account != null) {
                notNullAccount = account;
                key = account.getUserId();
            } else {
                notNullAccount = Account2.createEmpty(context);
                key = null;
            }

            // A null key clears the Crashlytics user when the current account is cleared.
            setCrashlyticsUser(key);

            // notify listeners with the not null fixed account
            notifyListeners(old, notNullAccount);
        }
    }

    /**
     * Removes by identity and prunes collected references in the same pass.
     */
    public void removeListener(@NonNull AccountChangeListener listener) {
        // iterate backwards as elements may be removed from the list
        for (int i = listeners.size() - 1; i >= 0; i--) {
            final WeakReference<AccountChangeListener> r = listeners.get(i);
            final AccountChangeListener target = r.get();

            if (target == null || target == listener) {
                // we found the same instance or a GC-ed listener
                listeners.remove(i);
            }
        }
    }

}
