/*
 * Translates the SDK's own button styling into an Adyen ButtonCustomization and copies only the
 * fields that are set. Colours pass through toInt and then toHexColor. Text size passes through
 * toInt and then pxToSp with the held context. Corner radius goes to the library as a plain Int
 * with no unit conversion.
 */
package com.norladex.three_d_secure.internal.adyen.uicustomisation

import android.content.Context
import com.adyen.threeds2.customization.ButtonCustomization
import com.norladex.three_d_secure.internal.utils.toHexColor
import com.norladex.three_d_secure.internal.utils.pxToSp
import com.norladex.three_d_secure.uicustomisation.v2challenge.ButtonCustomisation

/**
 * The Context is used only by pxToSp for the text size.
 */
internal class ButtonCustomisationMapper(
    private val context: Context
) {

    fun mapButtonCustomisation(buttonCustomisation: ButtonCustomisation): ButtonCustomization {
        // A null field never reaches its setter, so that property keeps whatever value a fresh
        // ButtonCustomization starts with.
        return ButtonCustomization().apply {
            buttonCustomisation.textColor?.toInt()
                ?.toHexColor()
                ?.let(::setTextColor)
            buttonCustomisation.textSize?.toInt()
                ?.pxToSp(context)
                ?.let(::setTextFontSize)
            buttonCustomisation.backgroundColor?.toInt()
                ?.toHexColor()
                ?.let(::setBackgroundColor)
            buttonCustomisation.cornerRadius?.toInt()
                ?.let(::setCornerRadius)
        }
    }
}
