/*
 * Builds an Adyen ToolbarCustomization from the SDK's toolbar styling and copies only the fields
 * that are present. Colours go through toInt and toHexColor, and text size goes through toInt and
 * pxToSp. The title and the cancel text are strings passed on unchanged.
 */
package com.norladex.three_d_secure.internal.adyen.uicustomisation

import android.content.Context
import com.adyen.threeds2.customization.ToolbarCustomization
import com.norladex.three_d_secure.internal.utils.toHexColor
import com.norladex.three_d_secure.internal.utils.pxToSp
import com.norladex.three_d_secure.uicustomisation.v2challenge.ToolbarCustomisation

internal class ToolbarCustomisationMapper(
    private val context: Context
) {
    fun mapToolbarCustomisation(toolbarCustomisation: ToolbarCustomisation): ToolbarCustomization {
        return ToolbarCustomization().apply {
            toolbarCustomisation.textColor?.toInt()
                ?.toHexColor()
                ?.let(::setTextColor)

            toolbarCustomisation.textSize?.toInt()
                ?.pxToSp(context)
                ?.let(::setTextFontSize)

            toolbarCustomisation.backgroundColor?.toInt()
                ?.toHexColor()
                ?.let(::setBackgroundColor)

            // title becomes the toolbar header text, and cancelText becomes the toolbar button's
            // label.
            toolbarCustomisation.title?.let(::setHeaderText)
            toolbarCustomisation.cancelText?.let(::setButtonText)
        }
    }
}
