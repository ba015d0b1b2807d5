/*
 * Connects the challenge form to the view. Start loads the auto-posting page, and progress follows
 * page starts and finishes. Reaching the TermUrl or any error finishes the activity with a result.
 */
package com.norladex.three_d_secure.internal.v1.ui

internal class DefaultChallengePresenter(
    private val view: ChallengeView,
    private val config: ChallengeForm
) :
    ChallengePresenter {
    override fun start() {
        view.loadHtml(config.html)
    }

    /**
     * Sets no ChallengeResult; only loading is halted.
     */
    override fun cancel() {
        view.stopLoading()
    }

    override fun onLoadStarted() {
        view.setProgressVisible(true)
    }

    override fun onPageFinished(url: String) {
        view.setProgressVisible(false)

        // Progress is hidden for every page, but only the TermUrl ends the challenge; the initial
        // form page and ACS pages do not.
        if (config.isReturnUrl(url)) {
            view.stopLoading()
            view.finishWithResult(ChallengeResult.Completed)
        }
    }

    override fun onError(message: String) {
        view.finishWithResult(ChallengeResult.Error(message = message))
    }
}
