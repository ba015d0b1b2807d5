/*
 * Shows a screen with two ways forward: signing in, or launching SGP through
 * SgpAppPackageResolver. onCreateView inflates the layout, and onViewCreated builds the resolver
 * and analytics tracker and binds them to the two buttons, so every click reuses the objects made
 * for that view. Sign-in starts AuthenticatorActivity for a result, and the launch button records
 * the click before starting the resolver's intent.
 */
package com.raldatra.android.feature.sgp_hard_push

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.raldatra.android.ActionListener
import com.raldatra.android.AuthenticatorActivity
import com.raldatra.android.R
import com.raldatra.android.analytics.ga.GaTracker
import com.raldatra.android.app.BaseFragment2
import com.raldatra.android.feature.soft_prompt.sgp_resolver.SgpAppPackageResolver
import com.raldatra.android.provider.migration.MigrationStore
import com.raldatra.android.util.string_resource.AndroidStringResolver
import com.raldatra.android.util.tracking.TrackingPath

class SgpHardPushFragment : BaseFragment2(), ActionListener {

    companion object {
        /**
         * JvmStatic lets Java callers write SgpHardPushFragment.newInstance() without going
         * through Companion.
         */
        @JvmStatic
        fun newInstance(): SgpHardPushFragment {
            return SgpHardPushFragment()
        }
    }

    override fun getTrackingScreen(): TrackingPath = TrackingPath.of("migration screen")

    override fun onAction() {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_sgp_hard_push, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // context!! throws if the fragment is detached. The fragment is attached while
        // onViewCreated runs, so the three reads here succeed.
        val packageManager = context!!.packageManager
        val migrationStore = MigrationStore()
        val stringResolver = AndroidStringResolver(context!!)
        val sgpAppPackageResolver =
            SgpAppPackageResolver(packageManager, migrationStore, stringResolver)
        val analyticsManager = SgpAnalyticsTracker(GaTracker(context!!))

        // findViewById!! throws at once if the layout lacks either button id.
        view.findViewById<Button>(R.id.btn_sign_in)!!.setOnClickListener { onSignInClicked(it) }
        view.findViewById<Button>(R.id.btn_launch_sgp)!!.setOnClickListener {
            onLaunchSgpClicked(
                analyticsManager, sgpAppPackageResolver, it
            )
        }

    }

    override fun onCancel() {
    }

    private fun onSignInClicked(view: View) {
        // 31204 is the request code of the sign-in result
        startActivityForResult(
            AuthenticatorActivity.createSignInLaunchIntent(context), 31204
        )
    }

    private fun onLaunchSgpClicked(
        analyticsManager: SgpAnalyticsTracker, sgpAppPackageResolver: SgpAppPackageResolver, view: View
    ) {
        // The event is sent before startActivity, so it is recorded even if launching the intent
        // throws.
        analyticsManager.trackMigrationButtonClick()
        startActivity(sgpAppPackageResolver.getUpdateIntent().intent)
    }
}
