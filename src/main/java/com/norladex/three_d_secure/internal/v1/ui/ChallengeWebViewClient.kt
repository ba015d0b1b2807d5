/*
 * Forwards WebView page events to the presenter. A page start shows progress, and a page finish
 * lets the presenter check for the TermUrl. A load or SSL error stops loading and ends the
 * challenge with an error.
 */
package com.norladex.three_d_secure.internal.v1.ui

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat

class ChallengeWebViewClient(private val presenter: ChallengePresenter) : WebViewClientCompat() {

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // reports the finished URL, which may differ from the one the load started with
        presenter.onPageFinished(url)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        presenter.onLoadStarted()
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // Halts further loading before reporting, so the failing page is not left running while
        // the activity finishes.
        view.stopLoading()
        presenter.onError("onReceivedError { errorCode=$errorCode, description=$description, failingUrl=$failingUrl }")
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        super.onReceivedSslError(view, handler, error)
        // As with other load errors, the challenge ends with an Error result instead of
        // continuing.
        view.stopLoading()
        presenter.onError("onReceivedSslError { error=$error }")
    }
}
