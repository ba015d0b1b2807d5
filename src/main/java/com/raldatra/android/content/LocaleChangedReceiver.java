/*
 * On a locale broadcast, sets the process default Locale to the configuration's current locale. It
 * then requests a language sync for each active account whose last full-sync language differs from
 * the app locale.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountChangeListener;
import com.raldatra.android.sync.SyncRequests;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.LocaleUtils2;
import com.raldatra.android.util.Logger;

import java.util.Locale;
import java.util.Set;

public class LocaleChangedReceiver extends AppReceiver {
    private static final String logTag = Logger.truncateTag(LocaleChangedReceiver.class.getSimpleName());

    public LocaleChangedReceiver() {
        super(logTag);
    }

    private Locale currentLocale(Context context) {
        final Locale currentLocale;

        // From Android N the configuration holds a list of locales, and the first is the primary
        // one; earlier versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            currentLocale = context.getResources().getConfiguration().locale;
        }

        return currentLocale;
    }

    private boolean localeChanged(Context context, Account2 account) {
        final String lastLanguage = account.getPreferences().getString("prefs:lastFullSyncLanguage", null);
        // With no stored language, lastLocale is null and currentLocale.equals(null) is false, so
        // the account counts as changed and a first run triggers a sync.
        final Locale lastLocale = lastLanguage != null ? LocaleUtils2.parseLocale(lastLanguage) : null;

        final Locale currentLocale = LocaleUtils.getAppLocale(context);
        return !currentLocale.equals(lastLocale);
    }

    public static void setEnabled(final Context context, final boolean enabled) {
        ComponentEnabler.setComponentEnabled(context, LocaleChangedReceiver.class, enabled);
    }

    private void applyDefaultLocale(final Context context) {
        final Locale currentLocale = currentLocale(context);
        Locale.setDefault(currentLocale);
    }

    @Override
    public void handleReceive(AccountChangeListener listener, Context context, Intent intent) {
        final Set<Account2> accounts = listener.getAccounts();

        // The default locale is set once, before any sync is requested.
        applyDefaultLocale(context);
        for (Account2 account : accounts) {
            if (account.isActive() && localeChanged(context, account)) {
                SyncRequests.requestLanguageSync(account.getInfo());
            }
        }
    }
}
