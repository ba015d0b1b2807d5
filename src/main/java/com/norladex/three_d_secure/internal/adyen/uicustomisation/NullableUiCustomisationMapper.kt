/*
 * Gives the Adyen SDK a UiCustomization for any input, including none. With no v2 challenge
 * styling it returns a blank UiCustomization. Otherwise it hands the v2 part to
 * UiCustomisationMapper.
 */
package com.norladex.three_d_secure.internal.adyen.uicustomisation

import android.content.Context
import com.adyen.threeds2.customization.UiCustomization
import com.norladex.three_d_secure.uicustomisation.UiCustomisation

internal class NullableUiCustomisationMapper(
    private val uiCustomisationMapper: UiCustomisationMapper
) {

    fun map(uiCustomisation: UiCustomisation?): UiCustomization {
        // The safe call covers both a null argument and a null v2 part, so both cases fall into
        // the default branch.
        return if (uiCustomisation?.v2ChallengeUiCustomisation == null) {
            UiCustomization()
        } else {
            uiCustomisationMapper.map(uiCustomisation.v2ChallengeUiCustomisation)
        }
    }

    companion object Factory {
        /**
         * Builds the whole mapper chain from a single Context.
         */
        fun create(context: Context): NullableUiCustomisationMapper {
            return NullableUiCustomisationMapper(UiCustomisationMapper.Factory.create(context))
        }
    }
}
