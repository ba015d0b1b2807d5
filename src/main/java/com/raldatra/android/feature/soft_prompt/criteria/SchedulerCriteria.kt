package com.raldatra.android.feature.soft_prompt.criteria

import com.raldatra.android.feature.soft_prompt.SoftPromptScheduler

/**
 * Satisfied when the scheduler reports the prompt as due, so the stored timing decides this
 * criterion.
 */
internal class SchedulerCriteria(private val scheduler: SoftPromptScheduler) : SoftPromptCriteria {

    override fun isSatisfied() = scheduler.isDue()

}
