package com.raldatra.android.feature.soft_prompt.criteria

/**
 * One condition the soft prompt needs before it may be shown.
 */
interface SoftPromptCriteria {

    /**
     *
     * Is criteria matched?
     *
     * @return [Boolean]
     */
    fun isSatisfied(): Boolean

}
