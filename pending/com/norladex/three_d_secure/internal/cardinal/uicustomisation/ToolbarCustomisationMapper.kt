package com.norladex.three_d_secure.internal.cardinal.uicustomisation

import android.content.Context
import com.solretix.shared.userinterfaces.ToolbarCustomization
import com.norladex.three_d_secure.internal.utils.toHexColor
import com.norladex.three_d_secure.internal.utils.toSp
import com.norladex.three_d_secure.uicustomisation.v2challenge.ToolbarCustomisation

/**
 * Copies only the toolbar values that are set, including the title, leaving the rest at Cardinal
 * defaults.
 */
internal class ToolbarCustomisationMapper(private val context: Context) {

    fun map(toolbarCustomisation: ToolbarCustomisation): ToolbarCustomization =
        ToolbarCustomization().also {
            toolbarCustomisation.textColor?.let { color -> it.d(color.toHexColor()) }
            toolbarCustomisation.textSize?.let { size -> it.e(size.toSp(context)) }
            toolbarCustomisation.backgroundColor?.let { color -> it.n(color.toHexColor()) }
            toolbarCustomisation.title?.let { title -> it.o(title) }
        }
}
