/*
 * Checks how SyncRequests schedules and requests syncs for an account, and how SyncSpec packs its
 * settings into one int extra. Robolectric's shadow content resolver records syncability, periodic
 * syncs and the extras of the last requested sync. Each spec is decoded back from the
 * com.raldatra.android.extra.SYNC_SPEC bits.
 */
package com.raldatra.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.PeriodicSync;
import android.os.Bundle;

import com.raldatra.android.accounts.AccountInfo;
import com.raldatra.android.http.model.request.NotificationSource;
import com.raldatra.android.provider.ProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncRequestsTest {

    private final Account account = new Account("ada@example.org", "com.raldatra");

    /**
     * Reads the extras of the most recent sync request for this account and authority, then
     * rebuilds the spec from its bits.
     */
    private SyncSpec lastSpec() {
        Bundle extras = ShadowContentResolver.getStatus(account, ProviderContract.baseSegment).syncExtras;
        return SyncSpec.fromBits(extras.getInt("com.raldatra.android.extra.SYNC_SPEC"));
    }

    @Test
    public void periodicSyncRunsDailyForASyncableAccount() {
        SyncRequests.schedulePeriodicSync(new AccountInfo(account));

        assertEquals(1, ContentResolver.getIsSyncable(account, ProviderContract.baseSegment));
        assertTrue(ContentResolver.getSyncAutomatically(account, ProviderContract.baseSegment));
        List<PeriodicSync> periodic = ContentResolver.getPeriodicSyncs(account, ProviderContract.baseSegment);
        assertEquals(1, periodic.size());
        // 86400 seconds is one day.
        assertEquals(86400L, periodic.get(0).period);
        assertEquals(NotificationSource.SYSTEM,
                SyncSpec.fromBits(periodic.get(0).extras.getInt("com.raldatra.android.extra.SYNC_SPEC")).requestContext);
    }

    @Test
    public void pushAndForegroundRequestsCarryTheirSpec() {
        // A forced full sync is tagged as a push request, covers PNRs and the user in full, and is
        // flagged expedited.
        SyncRequests.requestForcedFullSync(new AccountInfo(account));
        SyncSpec push = lastSpec();
        assertEquals(NotificationSource.PUSH, push.requestContext);
        assertTrue(push.hasPnrsFull() && push.hasUserFull());
        assertTrue(ShadowContentResolver.getStatus(account, ProviderContract.baseSegment)
                .syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED));

        // lastSpec reads the newest request, so this checks the spec of requestSpecQ itself.
        SyncRequests.requestSpecQ(new AccountInfo(account));
        assertEquals(NotificationSource.APP, lastSpec().requestContext);
    }

    @Test
    public void mergeKeepsTheWidestLevelAndBitsRoundTrip() {
        // Merging a PNR-only app spec with a full app sync keeps the user part at full. The merged
        // bits decode and re-encode unchanged, and merging with null gives back the first spec's
        // bits.
        SyncSpec merged = SyncSpec.merge(SyncSpec.pnrsAppSpec(), SyncSpec.fullAppSync());

        assertTrue(merged.hasUserFull());
        assertEquals(merged.toBits(), SyncSpec.fromBits(merged.toBits()).toBits());
        assertEquals(SyncSpec.pnrsAppSpec().toBits(), SyncSpec.merge(SyncSpec.pnrsAppSpec(), null).toBits());
    }
}
