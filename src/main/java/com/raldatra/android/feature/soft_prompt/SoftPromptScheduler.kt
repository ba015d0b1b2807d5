package com.raldatra.android.feature.soft_prompt

import rx.Completable

/**
 * Persists and checks the timing of the next soft prompt; timestamps are in seconds.
 */
interface SoftPromptScheduler {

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
    fun scheduleNext(
        offset: Long,
        reset: Boolean,
    ): Completable

    /**
     *
     * Whether the prompt is due
     *
     * @return [Boolean]
     *
     */
    fun isDue(): Boolean

}
