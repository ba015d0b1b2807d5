package com.norladex.three_d_secure.internal.adyen.uicustomisation

import android.content.Context
import com.adyen.threeds2.customization.ToolbarCustomization
import com.norladex.three_d_secure.internal.utils.ColorFormatter
import com.norladex.three_d_secure.internal.utils.DensityConverter
import com.norladex.three_d_secure.uicustomisation.v2challenge.ToolbarCustomisation

internal class ToolbarCustomisationMapper(
    private val context: Context
) {
    /**
     * Non-null properties only. Colours become hex strings and the text size is converted from px
     * to sp using the context.
     */
    fun mapToolbarCustomisation(toolbarCustomisation: ToolbarCustomisation): ToolbarCustomization {
        return ToolbarCustomization().apply {
            toolbarCustomisation.textColor?.toInt()
                ?.let(ColorFormatter::toHexColor)
                ?.let(::setTextColor)

            toolbarCustomisation.textSize?.toInt()
                ?.let { pxValue -> DensityConverter.pxToSp(pxValue, context) }
                ?.let(::setTextFontSize)

            toolbarCustomisation.backgroundColor?.toInt()
                ?.let(ColorFormatter::toHexColor)
                ?.let(::setBackgroundColor)

            // The title and cancel text are passed through unchanged as the header text and the
            // toolbar button text. When they are null, the SDK defaults remain.
            toolbarCustomisation.title?.let(::setHeaderText)
            toolbarCustomisation.cancelText?.let(::setButtonText)
        }
    }
}
