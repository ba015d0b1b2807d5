package com.norladex.three_d_secure.internal.cardinal.uicustomisation

import android.content.Context
import com.solretix.shared.userinterfaces.LabelCustomization
import com.norladex.three_d_secure.internal.utils.toHexColor
import com.norladex.three_d_secure.internal.utils.toSp
import com.norladex.three_d_secure.uicustomisation.v2challenge.LabelCustomisation

/**
 * Copies only the label values that are set; a null field keeps the Cardinal default for that
 * value.
 */
internal class LabelCustomisationMapper(private val context: Context) {

    fun map(labelCustomisation: LabelCustomisation): LabelCustomization =
        LabelCustomization().also {
            labelCustomisation.textColor?.let { color -> it.d(color.toHexColor()) }
            // Both text sizes are converted to sp with the given context.
            labelCustomisation.textSize?.let { size -> it.e(size.toSp(context)) }
            labelCustomisation.headingTextColor?.let { color -> it.n(color.toHexColor()) }
            labelCustomisation.headingTextSize?.let { size -> it.o(size.toSp(context)) }
        }
}
