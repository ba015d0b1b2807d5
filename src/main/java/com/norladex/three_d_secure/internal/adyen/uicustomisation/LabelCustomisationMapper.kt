/*
 * Copies label styling into an Adyen LabelCustomization, covering body text and heading text
 * separately. Each colour is turned into an Int and passed through toHexColor. Each size is turned
 * into an Int and passed through pxToSp with the held context. Unset fields are skipped.
 */
package com.norladex.three_d_secure.internal.adyen.uicustomisation

import android.content.Context
import com.adyen.threeds2.customization.LabelCustomization
import com.norladex.three_d_secure.internal.utils.toHexColor
import com.norladex.three_d_secure.internal.utils.pxToSp
import com.norladex.three_d_secure.uicustomisation.v2challenge.LabelCustomisation

internal class LabelCustomisationMapper(
    private val context: Context
) {

    /**
     * Heading and body values are independent, so setting textSize alone leaves the heading size
     * untouched.
     */
    fun mapLabelCustomisation(labelCustomisation: LabelCustomisation): LabelCustomization {
        return LabelCustomization().apply {
            labelCustomisation.textColor?.toInt()
                ?.toHexColor()
                ?.let(::setTextColor)

            labelCustomisation.textSize?.toInt()
                ?.pxToSp(context)
                ?.let(::setTextFontSize)

            labelCustomisation.headingTextColor?.toInt()
                ?.toHexColor()
                ?.let(::setHeadingTextColor)

            // The heading size needs the same pxToSp conversion as the body size, or the two would
            // be in different units.
            labelCustomisation.headingTextSize?.toInt()
                ?.pxToSp(context)
                ?.let(::setHeadingTextFontSize)
        }
    }
}
