package com.raldatra.android.feature.soft_prompt.sgp_resolver

import android.content.Intent

/**
* Intent to  launch to redirect a user to the SGP app
*/
class SgpRedirectIntent(
    val intent: Intent
)
