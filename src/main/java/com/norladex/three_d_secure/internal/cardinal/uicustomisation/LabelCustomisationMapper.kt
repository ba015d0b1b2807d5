package com.norladex.three_d_secure.internal.cardinal.uicustomisation

import android.content.Context
import com.solretix.shared.userinterfaces.LabelCustomization
import com.norladex.three_d_secure.internal.utils.toHexColor
import com.norladex.three_d_secure.internal.utils.pxToSp
import com.norladex.three_d_secure.uicustomisation.v2challenge.LabelCustomisation

/**
 * Copies a public label customisation onto the UI library's LabelCustomization, setting only
 * non-null properties. Body and heading text each get their own colour and size, with colours
 * converted to hex strings and sizes from pixels to sp through the context.
 */
internal class LabelCustomisationMapper(private val context: Context) {

    fun map(labelCustomisation: LabelCustomisation): LabelCustomization =
        LabelCustomization().also {
            labelCustomisation.textColor?.let { color -> it.setTextColor(color.toHexColor()) }
            labelCustomisation.textSize?.let { size -> it.setTextFontSize(size.pxToSp(context)) }
            labelCustomisation.headingTextColor?.let { color -> it.setHeadingTextColor(color.toHexColor()) }
            labelCustomisation.headingTextSize?.let { size -> it.setHeadingTextFontSize(size.pxToSp(context)) }
        }
}
