/*
 * Queries the migration URI under MigrationAuthority's authority, passing a key string as the only
 * selection argument. Here the caller is the test's own process, not the partner app, so the
 * provider answers with a null cursor.
 */
package com.raldatra.android.provider.migration;

import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The exported migration provider, as another app reaches it: only the partner app gets an answer. */
@RunWith(RobolectricTestRunner.class)
public class MigrationProviderTest {

    @Test
    public void aCallerOtherThanThePartnerAppGetsNothing() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://" + MigrationAuthority.Companion.getAuthority() + "/migration");

        assertNull(resolver.query(uri, null, null, new String[]{"a-public-key"}, null));
    }
}
