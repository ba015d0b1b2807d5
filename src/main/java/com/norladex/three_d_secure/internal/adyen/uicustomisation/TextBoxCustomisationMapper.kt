/*
 * Maps text box styling onto an Adyen TextBoxCustomization and skips null fields. Text colour and
 * border colour go through toInt and toHexColor. Text size goes through toInt and pxToSp. Border
 * radius and border width are handed over as raw Ints.
 */
package com.norladex.three_d_secure.internal.adyen.uicustomisation

import android.content.Context
import com.adyen.threeds2.customization.TextBoxCustomization
import com.norladex.three_d_secure.internal.utils.toHexColor
import com.norladex.three_d_secure.internal.utils.pxToSp
import com.norladex.three_d_secure.uicustomisation.v2challenge.TextBoxCustomisation

internal class TextBoxCustomisationMapper(
    private val context: Context
) {
    /**
     * The fields are independent, so any subset may be set and the rest are left as a new
     * TextBoxCustomization has them.
     */
    fun mapTextBoxCustomisation(textBoxCustomisation: TextBoxCustomisation): TextBoxCustomization {
        return TextBoxCustomization().apply {
            textBoxCustomisation.textColor?.toInt()
                ?.toHexColor()
                ?.let(::setTextColor)

            textBoxCustomisation.textSize?.toInt()
                ?.pxToSp(context)
                ?.let(::setTextFontSize)

            textBoxCustomisation.borderColor?.toInt()
                ?.toHexColor()
                ?.let(::setBorderColor)

            // Our borderRadius feeds the library's corner radius setter, without pxToSp.
            textBoxCustomisation.borderRadius?.toInt()
                ?.let(::setCornerRadius)

            // Width is not converted, unlike text size.
            textBoxCustomisation.borderWidth?.toInt()
                ?.let(::setBorderWidth)
        }
    }
}
