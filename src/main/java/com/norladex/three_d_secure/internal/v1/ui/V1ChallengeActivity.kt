/*
 * Hosts the challenge WebView and serves as the presenter's view. onCreate reads the challenge and
 * optional customisation from the intent, wires presenter and client, and starts the load. The
 * presenter then calls back here to toggle progress, stop loading or finish with a
 * ChallengeResult.
 */
package com.norladex.three_d_secure.internal.v1.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.webkit.WebViewClientCompat
import com.norladex.three_d_secure.R
import com.norladex.three_d_secure.internal.v1.ChallengeResponse
import com.norladex.three_d_secure.uicustomisation.v1challenge.V1ChallengeUiCustomisation

/**
 * Activity used to display 3DS v1 challenges in a WebView.
 * <p>
 * The outcome of the challenge is returned to the caller as a [ChallengeResult], which can be read from the
 * result intent with [getResult].
 */
internal class V1ChallengeActivity : AppCompatActivity(), ChallengeView {

    companion object {
        private const val EXTRA_CUSTOMISATION = "extra_customisation"
        private const val EXTRA_CHALLENGE = "extra_challenge"
        private const val EXTRA_CHALLENGE_RESULT = "extra_challenge_result"

        fun createIntent(
            context: Context,
            uiCustomisation: V1ChallengeUiCustomisation?,
            challengeResponse: ChallengeResponse
        ): Intent {

            return Intent(context, V1ChallengeActivity::class.java)
                .putExtra(EXTRA_CUSTOMISATION, uiCustomisation)
                .putExtra(EXTRA_CHALLENGE, challengeResponse)
        }

        /**
         * Returns the [ChallengeResult] from the `data` intent if present, `null` otherwise.
         *
         * @param data  result intent of the challenge activity
         *
         * @return [ChallengeResult] from the intent extras, null on missing intent data
         */
        fun getResult(data: Intent?): ChallengeResult? =
            data?.getParcelableExtra(EXTRA_CHALLENGE_RESULT)

    }

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var webViewClient: ChallengeWebViewClient
    private lateinit var presenter: ChallengePresenter

    /**
     * Colours the whole title with the customised text colour and sets the action bar background.
     * supportActionBar is asserted non-null, so the theme must provide an action bar whenever
     * customisation is given.
     */
    private fun applyCustomisation(uiCustomisation: V1ChallengeUiCustomisation) {
        val title = SpannableString(uiCustomisation.toolbarTitle)
        val titleSpan = ForegroundColorSpan(uiCustomisation.toolbarTitleTextColor)
        title.setSpan(titleSpan, 0, title.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        this.title = title

        supportActionBar!!.setBackgroundDrawable(ColorDrawable(uiCustomisation.toolbarBackgroundColor))
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v1_challenge)

        intent.getParcelableExtra<V1ChallengeUiCustomisation?>(EXTRA_CUSTOMISATION)?.let(this::applyCustomisation)

        // Without a challenge there is nothing to post, so creation fails with an exception.
        val challengeResponse = intent.getParcelableExtra<ChallengeResponse?>(EXTRA_CHALLENGE)
            ?: throw IllegalStateException("Required challenge is missing.")

        // The presenter must exist before the client that holds it, and both must exist before the
        // WebView starts loading.
        presenter = DefaultChallengePresenter(this, ChallengeForm(challengeResponse))
        webViewClient = ChallengeWebViewClient(presenter)

        webView = findViewById<WebView>(R.id.webView)!!
        progressBar = findViewById<ProgressBar>(R.id.progress)!!
        // JavaScript is needed because the form page submits itself from a script.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = webViewClient

        presenter.start()
        installBackHandler()
    }

    private fun installBackHandler() {
        this.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Disabling this callback first lets the dispatcher fall through to the default
                // back behaviour, which finishes the activity instead of re-entering this handler.
                // No result is set, so the caller gets RESULT_CANCELED and getResult returns null.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                presenter.cancel()
            }
        })
    }

    /**
     * Callbacks that arrive after this point go to a do-nothing client, so they cannot reach the
     * presenter or set a result on a destroyed activity.
     */
    override fun onDestroy() {
        // detach the challenge client before the activity goes away
        webView.webViewClient = WebViewClientCompat()
        super.onDestroy()
    }

    override fun loadHtml(html: String) {
        // A null base URL loads the page as about:blank with the default text/html type. The
        // page's script then posts to the ACS, and onPageFinished checks the pages that follow.
        webView.loadDataWithBaseURL(null, html, null, null, null)
    }

    override fun stopLoading() {
        webView.stopLoading()
    }

    override fun finishWithResult(result: ChallengeResult) {
        // RESULT_OK is used for both Completed and Error; the ChallengeResult extra tells them
        // apart.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_CHALLENGE_RESULT, result))
        finish()
    }

    override fun setProgressVisible(visible: Boolean) {
        progressBar.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
