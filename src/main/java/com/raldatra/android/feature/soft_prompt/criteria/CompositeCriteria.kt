package com.raldatra.android.feature.soft_prompt.criteria

/**
 * Satisfied only when every wrapped criterion is; evaluation stops at the first false, and an
 * empty set yields true.
 */
class CompositeCriteria(private vararg var processors: SoftPromptCriteria) : SoftPromptCriteria {

    override fun isSatisfied(): Boolean = processors.all { it.isSatisfied() }

}
