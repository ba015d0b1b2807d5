/*
 * Actions the presenter can ask of the screen that hosts the challenge WebView.
 */
package com.norladex.three_d_secure.internal.v1.ui

interface ChallengeView {
    fun setProgressVisible(visible: Boolean)
    fun loadHtml(html: String)
    fun stopLoading()
    fun finishWithResult(result: ChallengeResult)
}
