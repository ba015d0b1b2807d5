package com.raldatra.android.feature.soft_prompt.dialog

/**
 * Callbacks from the dialog, each reporting whether SGP is installed.
 */
interface SoftPromptInteractions {

    /**
     *
     * Triggered when users sees the dialog
     *
     * @param sgpInstalled - flag indicating presence of SGP on device
     *
     */
    fun onDisplayed(sgpInstalled: Boolean)

    /**
     *
     * Triggered when users taps on the new app button
     *
     * @param sgpInstalled - flag indicating presence of SGP on device
     *
     */
    fun onClicked(sgpInstalled: Boolean)

    /**
     *
     * Triggered when the dialog is dismissed
     *
     * @param sgpInstalled - flag indicating presence of SGP on device
     *
     */
    fun onClosed(sgpInstalled: Boolean)

}
