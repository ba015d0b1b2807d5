/*
 * Builds the intents that send the user to the SGP app and chooses the matching button label. Each
 * campaign method goes through getLaunchOrStoreIntent. It returns the app's launch intent when
 * PackageManager has one for the package name from MigrationStore. Otherwise it returns a VIEW
 * intent on an app link for that campaign. Install state is queried again on every call, so
 * results follow installs and removals.
 */
package com.raldatra.android.feature.soft_prompt.sgp_resolver

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.raldatra.android.AuthenticatorActivity
import com.raldatra.android.R
import com.raldatra.android.provider.migration.MigrationStore
import com.raldatra.android.util.string_resource.StringResolver

/**
 * This class resolves the redirect intent for the SGP app with the following logic:
 * 1- First choice is to open the app if it's installed
 * 2- Otherwise it opens an app link for the given campaign
 */
class SgpAppPackageResolver(
    private val packageManager: PackageManager,
    sgpPackageNameProvider: MigrationStore,
    private val stringResource: StringResolver
) : SgpAppRedirect {

    /**
     * Appends the campaign as one encoded path segment to the fixed link base and adds one fixed
     * query parameter.
     */
    private fun buildSgpUri(path: String): Uri {
        return Uri.parse("https://sgp-links.example").buildUpon()
            .appendPath(path)
            .appendQueryParameter("$3p", "a_custom_351126")
            .build()
    }

    private val sgpPackageName =
        sgpPackageNameProvider.packageName

    /**
     * The open, store and update methods differ only when the app is missing. An installed app is
     * launched whatever the campaign.
     */
    private fun getLaunchOrStoreIntent(campaign: String): SgpRedirectIntent {
        val launchIntent = packageManager.getLaunchIntentForPackage(sgpPackageName)
        if (launchIntent != null) return SgpRedirectIntent(launchIntent)

        // The app is not installed: open the app link instead
        val url = Intent(Intent.ACTION_VIEW)
        url.data = buildSgpUri(campaign)
        return SgpRedirectIntent(url)
    }

    override fun getOpenAppIntent(): SgpRedirectIntent {
        return getLaunchOrStoreIntent("31olJKkSv0")
    }

    override fun getSignInIntent(context: Context): SgpRedirectIntent {
        return SgpRedirectIntent(
            AuthenticatorActivity.createSignInLaunchIntent(context)
        )
    }

    override fun getButtonText(): String {
        return if (isSgpInstalled()) {
            stringResource.getString(R.string.ui_activeSoftPush_open_button_updated)
        } else {
            stringResource.getString(R.string.ui_activeSoftPush_switch_button_updated)
        }
    }

    /**
     * A package with no launchable activity counts as not installed.
     */
    override fun isSgpInstalled() = packageManager.getLaunchIntentForPackage(sgpPackageName) != null

    override fun getStoreIntent(): SgpRedirectIntent {
        return getLaunchOrStoreIntent("poL7GHtSv0")
    }

    fun getUpdateIntent(): SgpRedirectIntent {
        return getLaunchOrStoreIntent("nvFhuUjTc1")
    }
}
