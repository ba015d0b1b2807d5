package com.raldatra.android.feature.soft_prompt.dialog

/**
 * Drives the soft prompt lifecycle from the hosting screen.
 */
interface SoftPromptPresenter {

    /**
     *
     * Show soft prompt
     *
     */
    fun show()

    /**
     *
     * Jobs cleanup
     *
     */
    fun clear()

}
