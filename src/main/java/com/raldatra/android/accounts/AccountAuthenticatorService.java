/*
 * Hands the platform the binder of one shared authenticator. onCreate creates it once under a
 * static lock, and onBind reads it under the same lock.
 */
package com.raldatra.android.accounts;

import android.content.Intent;
import android.os.IBinder;

import com.raldatra.android.app.BaseService;
import com.raldatra.android.util.Logger;

/**
 * Service to handle Account authentication. It instantiates the authenticator and returns its
 * IBinder.
 */
public final class AccountAuthenticatorService extends BaseService {
    /**
     * Static, so every instance of the service shares one authenticator; it stays null until the
     * first onCreate.
     */
    private static AccountAuthenticator authenticator = null;
    private static final String TAG = Logger.truncateTag("AccountAuthenticatorService");
    // Object used to lock the instance of AccountAuthenticator.
    private static final Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        synchronized (lock) {
            return authenticator.getIBinder();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            if (authenticator == null)
                authenticator = new AccountAuthenticator(getApplicationContext());
        }
        Logger.logDebug(TAG, "AccountAuthenticatorService created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "AccountAuthenticatorService destroyed");
    }
}
