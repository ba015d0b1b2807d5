/*
 * Decides when the soft prompt may appear again by keeping three values in seconds in
 * SoftPromptStore: the base time, the next due time and the Leanplum delay used to compute it.
 * scheduleNext stores next = base + delay, and stores the base as the last time only when reset is
 * true. isDue treats a store with no delay as due. Otherwise it recomputes the next time from the
 * last time when the Leanplum delay has changed, then compares the next time with now.
 */
package com.raldatra.android.feature.soft_prompt

import com.raldatra.android.analytics.leanplum.LeanplumVariables
import rx.Completable
import java.util.Date
import java.util.concurrent.TimeUnit

internal class PreferenceSoftPromptScheduler(private val preferences: SoftPromptStore) :
    SoftPromptScheduler {

    /**
     * The delay is read from Leanplum in days; e.g. 30 days gives 2,592,000 s, so nowSeconds 1,000
     * stores NEXT_TIME 2,593,000. The delay is stored too, so isDelayChanged can detect a
     * different Leanplum value later.
     */
    private fun storeSchedule(nowSeconds: Long, shouldForceSet: Boolean) {
        val delayDays = LeanplumVariables.activeSoftPushDialogDelay.value().toLong()
        val delaySeconds = TimeUnit.DAYS.toSeconds(delayDays)
        val nextTime = nowSeconds + delaySeconds
        preferences.putLong(NEXT_TIME, nextTime)
        preferences.putLong(LEAN_PLUM_DELAY, delaySeconds)
        if (shouldForceSet) preferences.putLong(LAST_TIME, nowSeconds)
        // The puts above are only staged in the store and are persisted together here.
        preferences.apply()
    }

    private fun rescheduleFromLast() {
        val lastTimestamp = preferences.getLong(LAST_TIME, -1L)
        storeSchedule(lastTimestamp, shouldForceSet = false)
    }

    /**
     *
     * Whether the prompt is due
     *
     * @return [Boolean]
     *
     */
    override fun isDue(): Boolean {
        // A missing stored delay means nothing was ever scheduled, so the prompt is due at once.
        if (!hasLeanPlumDelay()) return true
        // When the Leanplum delay differs from the stored one, NEXT_TIME is recomputed from
        // LAST_TIME with the new delay before the time check. If LAST_TIME is absent,
        // isTimeElapsed still returns true.
        if (isDelayChanged()) rescheduleFromLast()
        return isTimeElapsed()
    }

    /**
     *
     * Schedules the next prompt relative to [offset]
     *
     * @param offset - timestamp in seconds
     *
     * @param reset - whether [offset] is also stored as the last time
     *
     * @return [Completable]
     *
     */
    override fun scheduleNext(offset: Long, reset: Boolean): Completable =
        Completable.fromCallable {
            storeSchedule(offset, reset)
        }

    internal fun hasLastTime() = preferences.contains(LAST_TIME)

    internal fun isDelayChanged(): Boolean {
        val potentialDelaySeconds = TimeUnit.DAYS.toSeconds(
            LeanplumVariables.activeSoftPushDialogDelay.value().toLong()
        )
        val defaultDelaySeconds = TimeUnit.DAYS.toSeconds(DEFAULT_DELAY_DAYS.toLong())
        val existingDelaySeconds = preferences.getLong(LEAN_PLUM_DELAY, defaultDelaySeconds)
        return existingDelaySeconds != potentialDelaySeconds
    }

    internal fun hasLeanPlumDelay() = preferences.contains(LEAN_PLUM_DELAY)

    internal fun hasNextTime() = preferences.contains(NEXT_TIME)

    internal fun isTimeElapsed(): Boolean {
        val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(Date().time)
        // Due when no last time or no next time is stored, or when NEXT_TIME is at or before now;
        // e.g. NEXT_TIME 5,000 with now 5,000 is due. A schedule written only with reset=false,
        // with no earlier reset, therefore counts as due.
        return !hasLastTime()
                || !hasNextTime()
                || preferences.getLong(NEXT_TIME, -1) - nowSeconds <= 0
    }

    companion object {

        private const val NEXT_TIME = "NEXT_TIME"
        private const val DEFAULT_DELAY_DAYS = 30
        private const val LEAN_PLUM_DELAY = "LEAN_PLUM_DELAY"
        private const val LAST_TIME = "LAST_TIME"

    }

}
