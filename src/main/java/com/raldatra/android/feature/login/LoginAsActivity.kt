/*
 * Opens from a deep link and hands its path to a LoginPresenter, wired with a navigator, a
 * repository and an FCM wrapper.
 */
package com.raldatra.android.feature.login

import android.os.Bundle
import com.raldatra.android.CaptainApplication
import com.raldatra.android.R
import com.raldatra.android.app.BaseActivity
import com.raldatra.android.http.ApiClient

class LoginAsActivity : BaseActivity() {

    private lateinit var presenter: LoginPresenter

    private fun setupPresenter() {
        val navigator = LoginNavigator(this)
        val repository = LoginRepository(
            application as CaptainApplication,
            ApiClient.getInstance(applicationContext, "LoginAs")
        )

        presenter = LoginPresenter(
            repository = repository,
            navigator = navigator,
            fcmRegistrationServiceWrapper = FcmRegistrationServiceWrapper(this)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login_as)

        // The presenter is built only when the launching intent carries a data URI; without one
        // the activity shows its layout, never navigates, and the lateinit presenter stays unset.
        intent.data?.let {
            setupPresenter()
            presenter.handleDeepLink(it.pathSegments)
        }
    }
}
