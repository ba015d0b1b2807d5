package com.norladex.three_d_secure.internal.cardinal.uicustomisation

import android.content.Context
import com.solretix.shared.userinterfaces.ToolbarCustomization
import com.norladex.three_d_secure.internal.utils.toHexColor
import com.norladex.three_d_secure.internal.utils.pxToSp
import com.norladex.three_d_secure.uicustomisation.v2challenge.ToolbarCustomisation

/**
 * Copies a public toolbar customisation onto the UI library's ToolbarCustomization, setting only
 * non-null properties. Text and background colours become hex strings, text size is converted from
 * pixels to sp with the context, and the title becomes the header text.
 */
internal class ToolbarCustomisationMapper(private val context: Context) {

    fun map(toolbarCustomisation: ToolbarCustomisation): ToolbarCustomization =
        ToolbarCustomization().also {
            toolbarCustomisation.textColor?.let { color -> it.setTextColor(color.toHexColor()) }
            toolbarCustomisation.textSize?.let { size -> it.setTextFontSize(size.pxToSp(context)) }
            toolbarCustomisation.backgroundColor?.let { color -> it.setBackgroundColor(color.toHexColor()) }
            toolbarCustomisation.title?.let { title -> it.setHeaderText(title) }
        }
}
