/*
 * Drives the app's ApiClient stack against the StubServer to check what happens when requests
 * fail. The first test ages a signed-in account's token past AuthInterceptor.MAX_TOKEN_AGE_MILLIS
 * so the next call refreshes it. It then swaps in a token the server refuses, which must give a
 * 401, a "signout" broadcast and the generic authentication message from ResponseMapper. The
 * second test checks that field errors from a 422 signup reach the caller as messages. It also
 * checks that ServiceStatusManager picks up a reported incident after a call and drops it after
 * the incident is cleared.
 */
package com.raldatra.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.raldatra.android.R;
import com.raldatra.android.TripsFixture;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.accounts.ConcreteAccount;
import com.raldatra.android.app.AccountsModule;
import com.raldatra.android.http.model.request.NotificationSource;
import com.raldatra.android.http.model.request.SignupRequest;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.stubserver.StubServer;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/** The error paths of the app's client stack (interceptors, converters, ResponseMapper) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiErrorPathsTest {

    /** The accounts module outlives the test in this process: the next test starts signed out. */
    @After
    public void signOut() {
        // Passing null clears the current account.
        AccountsModule.getInstance(RuntimeEnvironment.getApplication()).setCurrentAccount(null);
    }

    private static boolean signOutBroadcast(Application app) {
        // Robolectric records every broadcast the app sends. Any intent with the "signout" action
        // counts, whatever its extras.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("signout".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void staleTokenIsRefreshedAndARefusedOneSignsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account2 account = SignedInUser.signIn();
        String first = account.getAuthToken();
        ((ConcreteAccount) account).setLastAuthTokenRefreshTimestamp(System.currentTimeMillis()
                - AuthInterceptor.MAX_TOKEN_AGE_MILLIS - TimeUnit.DAYS.toMillis(1));
        // The token is now one day older than the maximum, so this call goes through the refresh
        // path and must still succeed.
        assertTrue(account.getApiClient().getUser(NotificationSource.APP, null).execute().isSuccessful());
        // The refresh has stored a new token on the account.
        assertNotEquals(first, account.getAuthToken());
        // A successful refresh alone must not sign the user out.
        assertFalse(signOutBroadcast(app));

        // The server has never issued this token, so the next call is answered with 401.
        account.setAuthToken("revoked");
        Response<MetaAccountResponse> refused = account.getApiClient().getUser(NotificationSource.APP, null).execute();
        assertEquals(401, refused.code());
        assertTrue(signOutBroadcast(app));
        assertEquals(R.string.ui_authentication_genericFailure, ResponseMapper.toResult(refused).stringResId);
    }

    @Test
    public void fieldErrorsReachTheCallerAndAnIncidentIsFetchedWhileTheServiceIsKo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account2 account = SignedInUser.signIn();
        // The nanoTime prefix keeps the address new on a server shared across tests. The empty
        // first name is what brings the 422 back.
        SignupRequest blank = SignupRequest.builder().setEmail("blank" + System.nanoTime() + "@example.org")
                .setPassword(SignedInUser.PASSWORD).setFirstName("").setLastName("Lopez").build();
        ResponseMapper.Result<AccountResponse> result =
                ResponseMapper.toResult(ApiClient.getInstance(app, null).signUp(blank).execute());
        assertEquals(422, result.httpCode);
        assertEquals(Collections.singletonList("can't be blank"), result.getErrorMessages(app));

        ServiceStatusManager status = ServiceStatusManager.getInstance(app);
        // The incident is reported before the call. The manager learns of it only through that
        // call, which is why the test waits below.
        StubServer.reportIncident("Works on the line tonight", "https://example.org/works");
        try {
            assertTrue(account.getApiClient().getUser(NotificationSource.APP, null).execute().isSuccessful());
            // The incident arrives asynchronously, so the test polls until a message appears
            // instead of reading it at once.
            TripsFixture.waitFor("the incident", () -> status.getMessage() != null);
            assertEquals("Works on the line tonight", status.getMessage());
            assertEquals("https://example.org/works", status.getLink());
        } finally {
            StubServer.clearIncidents();
        }
        // The first call after clearing must leave the message null by the time it returns.
        account.getApiClient().getUser(NotificationSource.APP, null).execute();
        assertNull(status.getMessage());
    }
}
