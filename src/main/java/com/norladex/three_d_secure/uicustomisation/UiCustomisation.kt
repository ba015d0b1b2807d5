package com.norladex.three_d_secure.uicustomisation

import com.norladex.three_d_secure.uicustomisation.v1challenge.V1ChallengeUiCustomisation
import com.norladex.three_d_secure.uicustomisation.v2challenge.V2ChallengeUiCustomisation

/**
 * The UI Customisation object allows you to customise a number of aspects of the challenge flow.
 */
data class UiCustomisation(
        val v2ChallengeUiCustomisation: V2ChallengeUiCustomisation,
        val v1ChallengeUiCustomisation: V1ChallengeUiCustomisation
)
