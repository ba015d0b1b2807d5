/*
 * Entry point that converts the optional public UiCustomisation into the library's UiCustomization
 * and hands only the v2 challenge section to UiCustomisationMapper. A null customisation and a
 * null v2 section end in the same fallback.
 */
package com.norladex.three_d_secure.internal.cardinal.uicustomisation

import android.content.Context
import com.solretix.shared.userinterfaces.UiCustomization
import com.norladex.three_d_secure.uicustomisation.UiCustomisation

internal class UiCustomisationConverter(private val uiCustomisationMapper: UiCustomisationMapper) {

    // Without a v2 challenge customisation the default Cardinal look is used
    fun map(
        uiCustomisation: UiCustomisation?
    ): UiCustomization = uiCustomisation?.v2ChallengeUiCustomisation?.let { uiCustomisationMapper.map(it) }
        ?: UiCustomization()

    /**
     * Builds the whole mapper tree from one Context, which the leaf mappers need for pixel-to-sp
     * conversion.
     */
    companion object UiCustomisationConverterFactory {
        fun create(context: Context): UiCustomisationConverter =
            UiCustomisationConverter(
                UiCustomisationMapper.create(context)
            )
    }
}
