package com.raldatra.android.feature.soft_prompt.dialog

/**
 * Host that actually shows the dialog and reports whether it did.
 */
interface SoftPromptView {

    /**
     *
     * Can show dialog
     *
     * @return [Boolean]
     *
     */
    fun canShowDialog(): Boolean

}
