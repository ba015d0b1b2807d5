package com.norladex.three_d_secure.internal.cardinal.uicustomisation

import android.content.Context
import com.solretix.shared.userinterfaces.TextBoxCustomization
import com.norladex.three_d_secure.internal.utils.toHexColor
import com.norladex.three_d_secure.internal.utils.toSp
import com.norladex.three_d_secure.uicustomisation.v2challenge.TextBoxCustomisation

/**
 * Copies only the text box values that are set, leaving the rest at Cardinal defaults.
 */
internal class TextBoxCustomisationMapper(private val context: Context) {

    fun map(textBoxCustomisation: TextBoxCustomisation): TextBoxCustomization =
        TextBoxCustomization().also {
            textBoxCustomisation.textColor?.let { color -> it.d(color.toHexColor()) }
            textBoxCustomisation.textSize?.let { size -> it.e(size.toSp(context)) }
            textBoxCustomisation.borderColor?.let { color -> it.n(color.toHexColor()) }
            // Border width and radius are passed through as given, with no sp conversion unlike
            // text size.
            textBoxCustomisation.borderWidth?.let { width -> it.p(width) }
            textBoxCustomisation.borderRadius?.let { radius -> it.o(radius) }
        }
}
