/*
 * Sends broadcasts to the app's receivers under Robolectric and checks their effects on syncs,
 * preferences and accounts. A package update moves an old periodic sync onto the current SyncSpec
 * and records the version. A locale change then asks for a full refresh. A retry alarm for the PNR
 * refresh receiver requests a sync carrying the next retry index. An install referrer is parsed
 * and stored. Removing the signed-in account falls back to a visitor. broadcast() sends and then
 * idles the main looper, so receiver work has run before each assertion.
 */
package com.raldatra.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.os.Bundle;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountsModule;
import com.raldatra.android.app.InstallReferrerStore;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.SyncSpec;
import com.raldatra.android.testing.SignedInUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    /**
     * Maps the app's account to the platform Account with the "com.raldatra" type, which is the
     * key syncs are recorded under.
     */
    private static Account android(Account2 account) {
        return new Account(account.getAccountName(), "com.raldatra");
    }

    private static Bundle lastSyncExtras(Account2 account) {
        // The extras of the most recent sync request for the account on the provider's base
        // segment.
        return ShadowContentResolver.getStatus(android(account), ProviderContract.baseSegment, true).syncExtras;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Without idling, receivers dispatched on the main looper would not yet have run when the
        // assertions read their effects.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appUpdateReschedulesThePeriodicSyncAndEnablesTheLocaleReceiverWhichAsksForALanguageSync() {
        Account2 account = SignedInUser.signIn();
        // An install older than 1401 registered its periodic sync without extras.
        AppPreferences.getInstance(app).edit().putInt("prefs:previousAppVersion", 1400).apply();
        // An old-style periodic sync with an empty Bundle and a 3600-second period, as such an
        // install would have left behind.
        ContentResolver.addPeriodicSync(android(account), ProviderContract.baseSegment, new Bundle(), 3600);

        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        List<PeriodicSync> periodic = ContentResolver.getPeriodicSyncs(android(account), ProviderContract.baseSegment);
        // Exactly one periodic sync remains, and it now carries systemSpec bits, so the old one
        // was replaced rather than a second one added.
        assertEquals(1, periodic.size());
        assertEquals(SyncSpec.systemSpec().toBits(), periodic.get(0).extras.getInt("com.raldatra.android.extra.SYNC_SPEC"));
        // The stored previous version moves from 1400 to 8701, and the launchedFromAppUpdate flag
        // is set.
        assertEquals(8701, AppPreferences.getInstance(app).getInt("prefs:previousAppVersion", 0));
        assertTrue(AppPreferences.getInstance(app).getBoolean("prefs:launchedFromAppUpdate", false));

        // The language of the last full sync is not the app's: a full sync in the new language.
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals(SyncSpec.fullAppRefresh().toBits(), lastSyncExtras(account).getInt("com.raldatra.android.extra.SYNC_SPEC"));
    }

    @Test
    public void pnrRefreshRetryAlarmSyncsFromItsPage() throws Exception {
        Account2 account = SignedInUser.signIn();
        // As the sync schedules it when PNRs still need a refresh.
        PnrsRefreshReceiver.setEnabled(app, true);
        // Schedules a first retry at index 1 through a real IntentRetrier, so the alarm holds the
        // receiver's own intent.
        new IntentRetrier(app, new IntentRetrier.ExponentialBackoffPolicy(1000, 4))
                .retryWithBroadcast(PnrsRefreshReceiver.createIntent(app, account.getAccountName()), 1);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the scheduled alarm's PendingIntent by hand instead of advancing the clock, then
        // idles so the receiver runs.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Bundle extras = lastSyncExtras(account);
        assertEquals(SyncSpec.pnrsRefreshAppSpec().toBits(), extras.getInt("com.raldatra.android.extra.SYNC_SPEC"));
        // The alarm was scheduled at index 1, so the sync it starts carries index 2 in its extras.
        assertEquals(2, IntentRetrier.getRetryIndexFrom(extras));
    }

    @Test
    public void installReferrerIsKeptAndRemovedAccountSignsOut() {
        // The referrer string is split into query-style key/value pairs, so utm_source reads back
        // as newsletter.
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=newsletter&utm_medium=email"));
        assertEquals("newsletter", InstallReferrerStore.getInstance(app).getValue("utm_source"));
        // A bare percent sign in a campaign name is kept as written.
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=poster&utm_campaign=20%"));
        assertEquals("20%", InstallReferrerStore.getInstance(app).getValue("utm_campaign"));

        Account2 account = SignedInUser.signIn();
        // The new account's sync is asked for at once, as on a device, before the account can go.
        ShadowLooper.idleMainLooper();
        AccountChangedReceiver.setEnabled(app, true);
        // removeAccountExplicitly removes the account quietly, so the test sends
        // LOGIN_ACCOUNTS_CHANGED itself to reach the receiver enabled just above.
        AccountManager.get(app).removeAccountExplicitly(android(account));
        broadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        // With its account gone, AccountsModule reports a visitor as the current account.
        assertTrue(AccountsModule.getInstance(app).getCurrentAccount().isVisitor());
    }
}
