package com.raldatra.android.feature.soft_prompt

/**
 * Source of trip departure dates used to decide whether the soft prompt may appear.
 */
interface SoftPromptRepository {

    /**
     *
     * Collects departure dates
     *
     * @return [List] of all departure dates
     *
     */
    fun loadDepartureDates(): List<Long>

}
