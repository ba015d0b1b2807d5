/*
 * Copies a public button customisation onto the UI library's ButtonCustomization. Only non-null
 * properties are set, so unset ones keep the library's defaults. Colours go through toHexColor,
 * text size is converted from pixels to sp with the context, and corner radius passes through
 * unchanged.
 */
package com.norladex.three_d_secure.internal.cardinal.uicustomisation

import android.content.Context
import com.solretix.shared.userinterfaces.ButtonCustomization
import com.norladex.three_d_secure.internal.utils.toHexColor
import com.norladex.three_d_secure.internal.utils.pxToSp
import com.norladex.three_d_secure.uicustomisation.v2challenge.ButtonCustomisation

internal class ButtonCustomisationMapper(
    private val context: Context
) {

    fun map(buttonCustomisation: ButtonCustomisation): ButtonCustomization =
        ButtonCustomization().also {
            buttonCustomisation.textColor?.let { color -> it.setTextColor(color.toHexColor()) }
            buttonCustomisation.textSize?.let { size -> it.setTextFontSize(size.pxToSp(context)) }
            buttonCustomisation.backgroundColor?.let { color -> it.setBackgroundColor(color.toHexColor()) }
            buttonCustomisation.cornerRadius?.let { radius -> it.setCornerRadius(radius) }
        }
}
