package com.norladex.three_d_secure.uicustomisation.v2challenge

/**
 * Groups the V2 challenge styling: one toolbar, three separate button roles (primary, secondary,
 * toolbar), text boxes and labels, all required.
 */
data class V2ChallengeUiCustomisation(
        val toolbarCustomisation: ToolbarCustomisation,
        val primaryButtonCustomisation: ButtonCustomisation,
        val secondaryButtonCustomisation: ButtonCustomisation,
        val toolbarButtonCustomisation: ButtonCustomisation,
        val textBoxCustomisation: TextBoxCustomisation,
        val labelCustomisation: LabelCustomisation
)
