/*
 * Extends the base application's start-up with the app-wide services, in a fixed order, and keeps
 * the sync triggers on the current account. onCreate initialises Firebase before super.onCreate,
 * then the sync trigger manager, the launcher shortcuts on API 25 and up, and the indexing
 * updater. onAccountChanged passes every account switch on to the sync triggers after the base
 * class has handled it.
 */
package com.raldatra.android;

import android.os.Build;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.BaseApplication;
import com.raldatra.android.app.ContextHelper;
import com.raldatra.android.feature.app_indexing.IndexingUpdater;
import com.raldatra.android.feature.shortcuts.ShortcutsManager;
import com.raldatra.android.sync.SyncTriggerManager;
import com.google.firebase.FirebaseApp;

import okhttp3.Interceptor;

/**
 * The application: the accounts (through {@link BaseApplication}), and what nothing else starts: the sync triggers
 * (with the app state), the launcher shortcuts and the indexing of the reservations; before them, Firebase.
 */
public class CaptainApplication extends BaseApplication {

    /**
     * The ixbenia SDK's interceptor on the app's HTTP clients. The SDK is not part of the app: its calls go through
     * unchanged.
     */
    private final Interceptor ixbeNiaInterceptor = chain -> chain.proceed(chain.request());

    public Interceptor getIxbeNiaInterceptor() {
        return ixbeNiaInterceptor;
    }

    @Override
    public void onCreate() {
        // Firebase (its options from the resources) comes first: the accounts report to Crashlytics.
        FirebaseApp.initializeApp(this);
        super.onCreate();
        SyncTriggerManager.init(ContextHelper.fromContext(this));
        // Launcher shortcuts need API 25 (N_MR1); on older devices ShortcutsManager is not
        // initialised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutsManager.init(this);
        }
        // Called for its side effect: the instance it returns is not kept here.
        IndexingUpdater.getInstance(this);
    }

    /** The current account changed (sign-in, sign-up, sign-out): the sync triggers follow it. */
    @Override
    public void onAccountChanged(Account2 old, Account2 account) {
        super.onAccountChanged(old, account);
        SyncTriggerManager.getInstance().setAccount(account);
    }
}
