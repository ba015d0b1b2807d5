/*
 * Wraps the composite criteria check in a deferred Single, so eligibility is computed only on
 * subscription and on whichever scheduler the caller picks.
 */
package com.raldatra.android.feature.soft_prompt

import com.raldatra.android.feature.soft_prompt.criteria.CompositeCriteria
import rx.Single

internal class SoftPromptEligibility(private val criteriaProcessor: CompositeCriteria) {

    /**
     *
     * Observes processor result
     *
     * @return [Single]
     *
     */
    fun observeEligibility() = Single.fromCallable {
        criteriaProcessor.isSatisfied()
    }

}
