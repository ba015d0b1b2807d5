/*
 * Settings gathered by ThreeDSecureClient.Builder and passed to every authenticator: environment,
 * logging flag and optional UI customisation.
 */
package com.norladex.three_d_secure.internal

import com.norladex.three_d_secure.Environment
import com.norladex.three_d_secure.uicustomisation.UiCustomisation

data class SdkConfiguration(
    val environmentType: Environment,
    val isLoggingEnabled: Boolean,
    val uiCustomisation: UiCustomisation?
)
