/*
 * Assembles a complete Adyen UiCustomization from a V2ChallengeUiCustomisation. Each section goes
 * to its own mapper, and the result is set on one UiCustomization. The primary button style is
 * registered as CONTINUE and the secondary as RESEND. The factory builds all five mappers from one
 * Context, including two separate button mappers.
 */
package com.norladex.three_d_secure.internal.adyen.uicustomisation

import android.content.Context
import com.adyen.threeds2.customization.UiCustomization
import com.norladex.three_d_secure.uicustomisation.v2challenge.V2ChallengeUiCustomisation

/**
 * Two ButtonCustomisationMapper instances are held, one per button role, and the factory
 * constructs them identically.
 */
internal class UiCustomisationMapper(
    private val toolbarCustomisationMapper: ToolbarCustomisationMapper,
    private val primaryButtonCustomisationMapper: ButtonCustomisationMapper,
    private val secondaryButtonCustomisationMapper: ButtonCustomisationMapper,
    private val labelCustomisationMapper: LabelCustomisationMapper,
    private val textBoxCustomisationMapper: TextBoxCustomisationMapper
) {

    /**
     * Every section is mapped and set without a null check on the section itself. A section whose
     * fields are all null still produces an object, just one with no setters called.
     */
    fun map(v2ChallengeUiCustomisation: V2ChallengeUiCustomisation): UiCustomization {
        return UiCustomization().apply {
            setToolbarCustomization(toolbarCustomisationMapper.mapToolbarCustomisation(v2ChallengeUiCustomisation.toolbarCustomisation))
            // The primary button style is attached to CONTINUE and the secondary to RESEND. This
            // mapper customises no other button types.
            setButtonCustomization(primaryButtonCustomisationMapper.mapButtonCustomisation(v2ChallengeUiCustomisation.primaryButtonCustomisation), UiCustomization.ButtonType.CONTINUE)
            setButtonCustomization(secondaryButtonCustomisationMapper.mapButtonCustomisation(v2ChallengeUiCustomisation.secondaryButtonCustomisation), UiCustomization.ButtonType.RESEND)
            setLabelCustomization(labelCustomisationMapper.mapLabelCustomisation(v2ChallengeUiCustomisation.labelCustomisation))
            setTextBoxCustomization(textBoxCustomisationMapper.mapTextBoxCustomisation(v2ChallengeUiCustomisation.textBoxCustomisation))
        }
    }

    companion object Factory {
        /**
         * All five mappers share the same Context, which they use for pxToSp.
         */
        fun create(context: Context): UiCustomisationMapper {
            return UiCustomisationMapper(
                ToolbarCustomisationMapper(context),
                ButtonCustomisationMapper(context),
                ButtonCustomisationMapper(context),
                LabelCustomisationMapper(context),
                TextBoxCustomisationMapper(context)
            )
        }
    }
}
