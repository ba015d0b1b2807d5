/*
 * Reacts to an instance ID token refresh by starting GcmRegistrationService for each account
 * session at the server level, which makes it fetch a new token rather than reuse the cached one,
 * and send that token to the server.
 */
package com.raldatra.android.content;

import android.content.Intent;

import com.raldatra.android.accounts.AccountSession;
import com.raldatra.android.platform.AppIndexer;
import com.raldatra.android.platform.BaseInstanceIdListenerService;

import java.util.List;

/**
 * This service reacts to token refreshes and performs the registration to the App Server.
 */
public class GcmInstanceIdListenerService extends BaseInstanceIdListenerService {

    @Override
    public void onTokenRefresh() {
        final List<AccountSession> sessions = getAccountSessions();
        for (AccountSession session : sessions) {
            final Intent intent = GcmRegistrationService.createRegistrationIntentForLevel(
                    GcmInstanceIdListenerService.this,
                    session.getUserId(),
                    GcmRegistrationService.REGISTRATION_LEVEL_SERVER);
            startService(AppIndexer.getInstance(GcmInstanceIdListenerService.this).track(intent));
        }
    }
}
