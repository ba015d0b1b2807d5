/*
 * Callbacks that the WebView client and the activity drive; the presenter turns them into view
 * actions.
 */
package com.norladex.three_d_secure.internal.v1.ui

interface ChallengePresenter {
    fun start()
    fun cancel()
    fun onLoadStarted()
    fun onPageFinished(url: String)
    fun onError(message: String)
}
