package com.raldatra.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.raldatra.android.CaptainApplication;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.feature.login.LoginType;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.model.request.SignupRequest;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.android.provider.CaptainProvider;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    @Test
    public void aSyncRunDownloadsTheUserIntoTheProvider() throws Exception {
        StubServer.start();
        CaptainApplication app = (CaptainApplication) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CaptainProvider.class, ProviderContract.baseSegment);
        AccountResponse signedUp = ApiClient.getInstance(app, null).signUp(SignupRequest.builder()
                .setEmail("grace@example.org").setPassword("secret-pass").setFirstName("Grace").setLastName("Hopper")
                .build()).execute().body();
        Account2 account = Account2.fromUser(app, signedUp.user, signedUp.meta.token, LoginType.EMAIL);
        app.onAccountRemoved(account);

        Bundle extras = new Bundle();
        extras.putInt("com.raldatra.android.extra.SYNC_SPEC", SyncSpec.fullUserRefresh().toBits());
        SyncResult result = new SyncResult();
        new SyncAdapter(app).onPerformSync(new android.accounts.Account(account.getAccountName(), "com.raldatra"), extras, ProviderContract.baseSegment, null, result);

        ContentResolver resolver = app.getContentResolver();
        Cursor user = resolver.query(ProviderContract.Users.forId(signedUp.user.id), new String[]{"user_first_name"}, null, null, null);
        assertNotNull(user);
        user.moveToFirst();
        assertEquals("Grace", user.getString(0));
        user.close();
        assertEquals(FirstSyncState.SUCCEED, account.getFirstSyncState());
    }
}
