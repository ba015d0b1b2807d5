package com.norladex.three_d_secure.internal.cardinal.uicustomisation

import android.content.Context
import com.solretix.shared.userinterfaces.TextBoxCustomization
import com.norladex.three_d_secure.internal.utils.toHexColor
import com.norladex.three_d_secure.internal.utils.pxToSp
import com.norladex.three_d_secure.uicustomisation.v2challenge.TextBoxCustomisation

/**
 * Copies a public text box customisation onto the UI library's LabelCustomization counterpart,
 * TextBoxCustomization, skipping null properties so defaults remain. Colours become hex strings
 * and text size is converted from pixels to sp. Border width and border radius pass through
 * unconverted; the radius lands in the corner radius setter.
 */
internal class TextBoxCustomisationMapper(private val context: Context) {

    fun map(textBoxCustomisation: TextBoxCustomisation): TextBoxCustomization =
        TextBoxCustomization().also {
            textBoxCustomisation.textColor?.let { color -> it.setTextColor(color.toHexColor()) }
            textBoxCustomisation.textSize?.let { size -> it.setTextFontSize(size.pxToSp(context)) }
            textBoxCustomisation.borderColor?.let { color -> it.setBorderColor(color.toHexColor()) }
            textBoxCustomisation.borderWidth?.let { width -> it.setBorderWidth(width) }
            textBoxCustomisation.borderRadius?.let { radius -> it.setCornerRadius(radius) }
        }
}
