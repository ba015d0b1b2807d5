/*
 * Produces the fixed SdkInfo body sent by FrictionlessRequestBuilder.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

internal class SdkInfoFactory {
    fun create(): SdkInfo = SdkInfo(platform = "app")
}
