package com.norladex.three_d_secure.internal.cardinal

import android.content.Context
import com.norladex.three_d_secure.Environment
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.cardinal.uicustomisation.UiCustomisationProvider
import org.json.JSONArray

/**
 * Builds the parameter object handed to the card SDK each time it is initialised; holds no state
 * beyond its two collaborators.
 */
internal class CardinalConfigurator(
    private val sdkConfiguration: SdkConfiguration,
    private val uiCustomisationProvider: UiCustomisationProvider
) {
    companion object {
        fun create(context: Context, sdkConfiguration: SdkConfiguration) =
            CardinalConfigurator(
                sdkConfiguration = sdkConfiguration,
                uiCustomisationProvider = UiCustomisationProvider.create(context)
            )
    }

    /**
     * Exhaustive over Environment, so adding a new environment value fails compilation here until
     * it is mapped.
     */
    private fun resolveEnvironment() = when (sdkConfiguration.environmentType) {
        Environment.PRODUCTION -> com.solretix.cardinalmobilesdk.enums.a.PRODUCTION
        Environment.STAGING -> com.solretix.cardinalmobilesdk.enums.a.STAGING
    }

    /**
     * Returns a new parameter object on every call, so no setting carries over between
     * initialisations.
     */
    fun createCardinalConfig(): com.solretix.cardinalmobilesdk.models.b {
        val cardinalConfigParams = com.solretix.cardinalmobilesdk.models.b()

        cardinalConfigParams.o(resolveEnvironment())
        cardinalConfigParams.q(8000)
        cardinalConfigParams.l(5)
        cardinalConfigParams.m(true)
        cardinalConfigParams.n(sdkConfiguration.isLoggingEnabled)
        cardinalConfigParams.s(com.solretix.cardinalmobilesdk.enums.c.BOTH)
        // Every listed value is sent together as one JSON array; removing an entry drops it from
        // what is passed to p.
        val enabledDFReferenceId = JSONArray()
        enabledDFReferenceId.put(com.solretix.cardinalmobilesdk.enums.b.OTP)
        enabledDFReferenceId.put(com.solretix.cardinalmobilesdk.enums.b.SINGLE_SELECT)
        enabledDFReferenceId.put(com.solretix.cardinalmobilesdk.enums.b.MULTI_SELECT)
        enabledDFReferenceId.put(com.solretix.cardinalmobilesdk.enums.b.OOB)
        enabledDFReferenceId.put(com.solretix.cardinalmobilesdk.enums.b.HTML)
        cardinalConfigParams.p(enabledDFReferenceId)
        // UI customisation is taken from the SDK configuration on every call rather than cached.
        cardinalConfigParams.r(uiCustomisationProvider.mapper(sdkConfiguration.uiCustomisation))

        return cardinalConfigParams
    }
}
