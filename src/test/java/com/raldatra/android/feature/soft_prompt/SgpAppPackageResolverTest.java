/*
 * Checks SgpAppPackageResolver when the other app is not present in Robolectric's package manager.
 * The resolver reads the installed state from the PackageManager and the button text through
 * AndroidStringResolver. It also takes a MigrationStore.
 */
package com.raldatra.android.feature.soft_prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.raldatra.android.feature.soft_prompt.sgp_resolver.SgpAppPackageResolver;
import com.raldatra.android.feature.soft_prompt.sgp_resolver.SgpRedirectIntent;
import com.raldatra.android.provider.migration.MigrationStore;
import com.raldatra.android.util.string_resource.AndroidStringResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without the new app installed, the prompt offers the store link and the "switch" text. */
@RunWith(RobolectricTestRunner.class)
public class SgpAppPackageResolverTest {

    @Test
    public void notInstalledOpensTheCampaignLink() {
        Context context = RuntimeEnvironment.getApplication();
        SgpAppPackageResolver resolver = new SgpAppPackageResolver(
                context.getPackageManager(), new MigrationStore(), new AndroidStringResolver(context));

        // The test package manager has not been given the other app, so the resolver reports it as
        // missing.
        assertFalse(resolver.isSgpInstalled());
        SgpRedirectIntent redirect = resolver.getStoreIntent();
        assertEquals(Intent.ACTION_VIEW, redirect.getIntent().getAction());
        // Only the last path segment of the store link is compared, not its scheme or host.
        assertEquals("poL7GHtSv0", redirect.getIntent().getData().getLastPathSegment());
        // The text is resolved from the app's resources through AndroidStringResolver, so it
        // depends on the default resource language.
        assertEquals("Switch to the new app", resolver.getButtonText());
    }
}
