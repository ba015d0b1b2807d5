/*
 * Assembles one UiCustomization from the five sections of a v2 challenge customisation, and each
 * section goes to its own leaf mapper. The toolbar, label and text box results are set directly.
 * The two button results are registered by button type, with the primary button as VERIFY and the
 * secondary as RESEND. Each leaf mapper builds a fresh object on every call, so no customisation
 * object is shared between calls.
 */
package com.norladex.three_d_secure.internal.cardinal.uicustomisation

import android.content.Context
import com.solretix.shared.models.enums.ButtonType
import com.solretix.shared.userinterfaces.UiCustomization
import com.norladex.three_d_secure.uicustomisation.v2challenge.V2ChallengeUiCustomisation

internal class UiCustomisationMapper(
    private val toolbarCustomisationMapper: ToolbarCustomisationMapper,
    private val primaryButtonCustomisationMapper: ButtonCustomisationMapper,
    private val secondaryButtonCustomisationMapper: ButtonCustomisationMapper,
    private val labelCustomisationMapper: LabelCustomisationMapper,
    private val textBoxCustomisationMapper: TextBoxCustomisationMapper
) {

    fun map(v2ChallengeUiCustomisation: V2ChallengeUiCustomisation): UiCustomization =
        UiCustomization().also {
            // Each section is passed straight to a mapper whose parameter is non-null, so all five
            // sections must be present. The leaf mappers skip only null properties inside a
            // section.
            it.toolbarCustomization = toolbarCustomisationMapper.map(v2ChallengeUiCustomisation.toolbarCustomisation)
            it.setButtonCustomization(
                primaryButtonCustomisationMapper.map(v2ChallengeUiCustomisation.primaryButtonCustomisation),
                ButtonType.VERIFY
            )
            it.setButtonCustomization(
                secondaryButtonCustomisationMapper.map(v2ChallengeUiCustomisation.secondaryButtonCustomisation),
                ButtonType.RESEND
            )
            it.setLabelCustomization(labelCustomisationMapper.map(v2ChallengeUiCustomisation.labelCustomisation))
            it.setTextBoxCustomization(textBoxCustomisationMapper.map(v2ChallengeUiCustomisation.textBoxCustomisation))
        }

    companion object UiCustomisationMapperFactory {
        /**
         * Two separate ButtonCustomisationMapper instances serve the primary and secondary
         * buttons, and every mapper shares the same Context.
         */
        fun create(context: Context): UiCustomisationMapper =
            UiCustomisationMapper(
                ToolbarCustomisationMapper(context),
                ButtonCustomisationMapper(context),
                ButtonCustomisationMapper(context),
                LabelCustomisationMapper(context),
                TextBoxCustomisationMapper(context)
            )
    }
}
