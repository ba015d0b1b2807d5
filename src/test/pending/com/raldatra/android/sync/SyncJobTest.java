package com.raldatra.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.database.Cursor;

import com.raldatra.android.CaptainApplication;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.testing.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sync run for a signed-in account: the periodic request the account schedules downloads the user into CaptainProvider. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    @Test
    public void thePeriodicSyncOfANewAccountDownloadsTheUser() {
        CaptainApplication app = (CaptainApplication) RuntimeEnvironment.getApplication();
        Account2 account = SignedInUser.signIn();
        Account system = new Account(account.getAccountName(), "com.raldatra");
        PeriodicSync periodic = ContentResolver.getPeriodicSyncs(system, ProviderContract.baseSegment).get(0);

        SyncResult result = new SyncResult();
        new SyncAdapter(app).onPerformSync(system, periodic.extras, ProviderContract.baseSegment, null, result);

        try (Cursor user = app.getContentResolver().query(ProviderContract.Users.forId(account.getUserId()),
                new String[]{"user_first_name", "user_email"}, null, null, null)) {
            user.moveToFirst();
            assertEquals("Ana", user.getString(0));
            assertEquals(account.getAccountName(), user.getString(1));
        }
        assertEquals(FirstSyncState.SUCCEED, account.getFirstSyncState());
        assertFalse(result.toString(), result.hasError());
    }
}
