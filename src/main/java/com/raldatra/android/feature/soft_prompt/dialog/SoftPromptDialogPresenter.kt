/*
 * Drives the soft prompt. show evaluates eligibility on the io scheduler and, back on the main
 * thread, asks the view to show the dialog. The interaction callbacks forward display, click and
 * close to analytics, and a close also stores the next schedule with now as the last time. All Rx
 * work is held in one CompositeSubscription so that clear can cancel it, and errors go to
 * Crashlytics.
 */
package com.raldatra.android.feature.soft_prompt.dialog

import com.raldatra.android.feature.soft_prompt.SoftPromptEligibility
import com.raldatra.android.feature.soft_prompt.SoftPromptScheduler
import com.raldatra.android.feature.soft_prompt.analytics.SoftPromptAnalytics
import com.raldatra.android.util.scheduler.SchedulerProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import rx.Completable
import rx.Single
import rx.subscriptions.CompositeSubscription
import java.util.Date
import java.util.concurrent.TimeUnit

class SoftPromptDialogPresenter internal constructor(
    private val view: SoftPromptView,
    private val orchestrator: SoftPromptEligibility,
    private val timerScheduler: SoftPromptScheduler,
    private val scheduler: SchedulerProvider,
    private val softPromptAnalyticsManager: SoftPromptAnalytics
) : SoftPromptPresenter,
    SoftPromptInteractions {

    private var subscriptions: CompositeSubscription = CompositeSubscription()
    /**
     * Takes the view's answer when eligibility passes; once true, later show calls return early,
     * because only that callback writes it.
     */
    private var loading = false

    private fun onCompleteNoOp() {}

    private fun reportError(error: Throwable) = FirebaseCrashlytics.getInstance().recordException(error)

    /**
     *
     * @see [SoftPromptPresenter.show]
     *
     */
    override fun show() {
        if (loading) return
        val observable: Single<Boolean> = orchestrator.observeEligibility()
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.mainThread())
        subscriptions.add(
            observable.subscribe(
                {
                    // A false result leaves loading unchanged, so a later show call evaluates
                    // eligibility again.
                    result ->
                    if (result) loading = view.canShowDialog()
                },
                { error ->
                    reportError(error)
                }
            )
        )
    }

    /**
     *
     * @see [SoftPromptPresenter.clear]
     *
     */
    override fun clear() {
        // Unsubscribes pending work but keeps the composite usable, so show and onClosed can add
        // to it afterwards.
        subscriptions.clear()
    }

    /**
     *
     * @see [SoftPromptInteractions.onDisplayed]
     *
     */
    override fun onDisplayed(sgpInstalled: Boolean) {
        softPromptAnalyticsManager.trackDisplayed(sgpInstalled)
    }

    /**
     *
     * @see [SoftPromptInteractions.onClosed]
     *
     */
    override fun onClosed(sgpInstalled: Boolean) {
        softPromptAnalyticsManager.trackClosed(sgpInstalled)
        // reset stores now as LAST_TIME and sets NEXT_TIME = now + delay; e.g. a close at 1,000 s
        // with a 30-day delay gives 2,593,000 s, and SchedulerCriteria keeps the prompt from
        // showing until then.
        val completable: Completable = timerScheduler.scheduleNext(
            TimeUnit.MILLISECONDS.toSeconds(Date().time),
            reset = true
        )
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.mainThread())
        subscriptions.add(
            completable.subscribe(
                { onCompleteNoOp() },
                { error -> FirebaseCrashlytics.getInstance().recordException(error) }
            )
        )
    }

    /**
     *
     * @see [SoftPromptInteractions.onClicked]
     *
     */
    override fun onClicked(sgpInstalled: Boolean) {
        softPromptAnalyticsManager.trackClicked(sgpInstalled)
    }

}
