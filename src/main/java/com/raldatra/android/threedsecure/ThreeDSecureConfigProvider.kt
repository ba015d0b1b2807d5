/*
 * Reads the 3-D Secure SDK environment from the server environment configured for the context.
 */
package com.raldatra.android.threedsecure

import android.content.Context
import com.raldatra.android.config.EnvironmentProvider

class ThreeDSecureConfigProvider(private val context: Context) {

  fun get() = EnvironmentProvider.getServerEnvironment(context).threeDSecure
}
